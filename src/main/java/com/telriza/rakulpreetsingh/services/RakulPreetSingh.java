/*
 * Sets up the Fresco image pipeline, Firebase and Mobile Ads once at process start, before any
 * activity or service runs.
 */
package com.telriza.rakulpreetsingh.services;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

public class RakulPreetSingh extends Application {
    @Override
    public void onCreate() {
        Fresco.initialize(this);
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        super.onCreate();
    }
}
