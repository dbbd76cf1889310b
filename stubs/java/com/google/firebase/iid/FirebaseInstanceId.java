/*
 * Stand-in for Firebase's FirebaseInstanceId (not served by any registry here): this install's
 * token, made once at random and kept in the app's private storage across launches.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    private SharedPreferences store() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return store().getString(TOKEN, null);
    }

    /** Makes the token when this install has none; true when it did. */
    public boolean makeToken() {
        if (getToken() != null) {
            return false;
        }
        store().edit().putString(TOKEN, UUID.randomUUID().toString().replace("-", "")).commit();
        return true;
    }
}
