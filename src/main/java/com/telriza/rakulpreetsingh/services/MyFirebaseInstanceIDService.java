/*
 * When Firebase issues a new registration token, the token is stored under "regid" in shared
 * preferences and then sent to the server in an "update_regid" request. The request runs on an IO
 * thread and its result and errors are ignored, so a failed upload is not retried here.
 */
package com.telriza.rakulpreetsingh.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.telriza.rakulpreetsingh.network.CreateService;
import com.telriza.rakulpreetsingh.network.DefaultObject;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    Subscription subscription;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Saving the token before the upload lets other code, such as the chat service, read it
        // even if the request fails.
        MySharedPreferences.getInstance(getApplicationContext()).add("regid", refreshedToken, "string");
        Save2Server();
    }

    public void Save2Server() {
        CreateService createService =
                ServiceGenerator.getClient().create(CreateService.class);

        // The request carries the action set below on a DefaultObject built from the application
        // context.
        DefaultObject defaultObject = new DefaultObject(getApplicationContext());
        defaultObject.setAction("update_regid");

        Log.d("testdii","updating regid..");

        Observable<JSONObject> userCall = createService.updateRegid(defaultObject);
        userCall = userCall
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // All three callbacks are empty, so success and failure look the same to the app.
        subscription = userCall
                .subscribe(new Subscriber<JSONObject>() {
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
