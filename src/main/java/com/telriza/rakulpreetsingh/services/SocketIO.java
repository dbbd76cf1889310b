/*
 * Keeps a Socket.IO connection to the chat server in a service that can be both started and bound.
 * onCreate builds the connection query from a cached device id, the Firebase registration id and a
 * room. onStartCommand attaches event listeners on the first start and then connects. Connection
 * events reach a single registered Callback as a message plus a type, where 1 means connected and
 * 0 covers every other state. Clients bind through LocalBinder to get the service, call register
 * with a Fragment that implements Callback, and call unRegister when done. onDestroy disconnects
 * the socket.
 */
package com.telriza.rakulpreetsingh.services;

import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class SocketIO extends Service{
    private Socket mSocket;
    private IBinder mBinder = new LocalBinder();
    private String appid;
    private String room;
    private Callback callback;
    private String regid;
    private Context context;
    private MySharedPreferences mySharedPreferences;
    /**
     * START_STICKY asks the system to recreate the service if it kills it while it is started.
     */
    private int mStartMode = START_STICKY;
    private boolean listening = false;
    public Socket getConnection(){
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
        // Sent in the query string, together with appid and regid, when the socket connects.
        room = "1315";

        // Falls back to the current Firebase token when no token has been saved yet by the token
        // refresh service.
        regid = mySharedPreferences.getString("regid");
        if(regid==null) {
            regid = FirebaseInstanceId.getInstance().getToken();
        }

        try {
            IO.Options opts = new IO.Options();
            opts.query="appid="+appid+"&regid="+regid+"&room="+room;
            // Milliseconds between reconnect attempts, which matches the ten seconds shown in the
            // connect_error message.
            opts.reconnectionDelay = 10000;
            mSocket = IO.socket("http://chat.example:3001",opts);
        } catch (URISyntaxException e) {

        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This service adds its listeners on its first start only; a later start only connects.
        if (!listening) mSocket
                .on("connect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // The field is copied first so that an unRegister between the check and
                        // the call cannot leave a null reference.
                        Callback c = callback; if(c!=null){c.onError("Chat Server Connected",1);}
                    }}).on("disconnect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Callback c = callback; if(c!=null){c.onError("Chat Server Disconnected",0);}
                    }}).on("connect_error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Callback c = callback; if(c!=null){c.onError("Connection Failed: Retrying in 10 seconds",0);}
                    }}).on("error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        System.out.println("testdi "+new Gson().toJson(args));
                        Callback c = callback; if(c!=null){c.onError("Sending Error",0);}
                }}).on("connecting", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Callback c = callback; if(c!=null){c.onError("Connecting...",0);}
                    }           }).on("reconnecting", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Callback c = callback; if(c!=null){c.onError("Connecting...",0);}
                    }}).on("err", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // The server's "err" payload is expected to be a JSON object with a
                        // "message" key; a missing key or an unset callback throws here and is
                        // only printed.
                        JSONObject data = (JSONObject) args[0];
                        try {
                            callback.onError(data.getString("message"),0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }});
        // Each extra on() call would add another listener and repeat every status message, so the
        // flag guards registration while connect() still runs on every start.
        listening = true;
        mSocket.connect();
        return mStartMode;
    }
    public void register(Fragment callback){
        // The fragment must implement Callback, or this cast throws ClassCastException; only one
        // callback is held, and a new register replaces the old one.
        this.callback = (Callback) callback;
    }
    public void unRegister(){
        this.callback = null;
    }
    public String result(){
        return "test";
    }
    /**
     * Reads the cached Android ID and otherwise fetches it from Settings.Secure and stores it; it
     * depends on context and mySharedPreferences, which onCreate sets first.
     */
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
        mSocket.disconnect();
        super.onDestroy();
    }
}
