package com.telriza.rakulpreetsingh.services;

import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import b.a.b.b_2;
import b.a.b.e_2;
import b.a.c.a_2;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class SocketIO extends Service{
    private e_2 mSocket;
    private IBinder mBinder = new LocalBinder();
    private String appid;
    private String room;
    private Callback callback;
    private String regid;
    private Context context;
    private MySharedPreferences mySharedPreferences;
    private int mStartMode = START_STICKY;
    public e_2 getConnection(){
        return mSocket;
    }
    public interface Callback{
        void onError(String message, int type);
    }
    public class LocalBinder extends Binder {
        public SocketIO getService() {
            return SocketIO.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        mySharedPreferences = MySharedPreferences.getInstance(context);

        appid = getAppid();
        room = "1315";

        regid = mySharedPreferences.getString("regid");
        if(regid==null) {
            regid = FirebaseInstanceId.a().d();
        }

        try {
            b_2.a_2 opts = new b_2.a_2();
            opts.m="appid="+appid+"&regid="+regid+"&room="+room;
            opts.e = 10000;
            mSocket = b_2.a("http://chat.example:3001",opts);
        } catch (URISyntaxException e) {

        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mSocket
                .a("connect", new a_2.a_3() {
                    @Override
                    public void call(Object... args) {
                        if(callback!=null){callback.onError("Chat Server Connected",1);}
                    }}).a("disconnect", new a_2.a_3() {
                    @Override
                    public void call(Object... args) {
                        if(callback!=null){callback.onError("Chat Server Disconnected",0);}
                    }}).a("connect_error", new a_2.a_3() {
                    @Override
                    public void call(Object... args) {
                        if(callback!=null){callback.onError("Connection Failed: Retrying in 10 seconds",0);}
                    }}).a("error", new a_2.a_3() {
                    @Override
                    public void call(Object... args) {
                        System.out.println("testdi "+new com.google.gson.e_2().a(args));
                        if(callback!=null){callback.onError("Sending Error",0);}
                }}).a("connecting", new a_2.a_3() {
                        @Override
                        public void call(Object... args) {
                            if(callback!=null){callback.onError("Connecting...",0);}
                    }           }).a("reconnecting", new a_2.a_3() {
                    @Override
                    public void call(Object... args) {
                        if(callback!=null){callback.onError("Connecting...",0);}
                    }}).a("err", new a_2.a_3() {
                    @Override
                    public void call(Object... args) {
                        JSONObject data = (JSONObject) args[0];
                        try {
                            callback.onError(data.getString("message"),0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }});
        mSocket.b();
        return mStartMode;
    }
    public void register(Fragment callback){
        this.callback = (Callback) callback;
    }
    public void unRegister(){
        this.callback = null;
    }
    public String result(){
        return "test";
    }
    public String getAppid(){
        String id = mySharedPreferences.getString("secure_android_id");
        if(id==null || id.isEmpty()) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mySharedPreferences.add("secure_android_id",id,"string");
        }
        return id;
    }
    @Override
    public void onDestroy() {
        Log.d("testdi","socket disconnected");
        mSocket.d();
        super.onDestroy();
    }
}
