/*
 * Stand-in for Firebase's FirebaseApp (not served by any registry here). initializeApp makes this
 * install's instance id token once and, as Firebase does when it makes a token, starts the app's
 * service declared for com.google.firebase.INSTANCE_ID_EVENT.
 */
package com.google.firebase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {
    public static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        if (FirebaseInstanceId.getInstance().makeToken()) {
            Intent intent = new Intent(INSTANCE_ID_EVENT).setPackage(context.getPackageName());
            ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
            if (service != null) {
                context.startService(intent.setComponent(
                        new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name)));
            }
        }
        return instance;
    }
}
