package com.telriza.rakulpreetsingh.services;

import android.app.Application;

import com.facebook.drawee.a.a.c_2;
import com.google.android.gms.ads.h;
import com.google.firebase.a_2;

public class RakulPreetSingh extends Application {
    @Override
    public void onCreate() {
        c_2.a(this);
        a_2.a(this);
        h.a(this, "ca-app-pub-0000000000000000~0000000000");
        super.onCreate();
    }
}
