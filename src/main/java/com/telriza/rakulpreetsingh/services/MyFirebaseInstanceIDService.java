package com.telriza.rakulpreetsingh.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.telriza.rakulpreetsingh.network.CreateService;
import com.telriza.rakulpreetsingh.network.DefaultObject;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;
import com.telriza.rakulpreetsingh.tools.MyPreferences;

import e.a.b.a_2;
import e.c_2;
import e.d_2;
import e.j;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    j subscription;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.a().d();
        MyPreferences.add(getApplicationContext(), "regid", refreshedToken, "string");
        Save2Server();
    }

    public void Save2Server() {
        CreateService createService =
                ServiceGenerator.getClient().create(CreateService.class);

        DefaultObject defaultObject = new DefaultObject(getApplicationContext());
        defaultObject.setAction("update_regid");

        Log.d("testdii","updating regid..");

        c_2<JSONObject> userCall = createService.updateRegid(defaultObject);
        userCall
                .b(e.g.a_2.a())
                .a(a_2.a());

        subscription = userCall
                .a(new d_2<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject response) {

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
