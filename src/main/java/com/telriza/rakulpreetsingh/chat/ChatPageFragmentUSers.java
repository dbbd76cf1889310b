/*
 * Lists the users present in a chat, sorted by name, and keeps that list current from Socket.IO
 * events. The view is built first, then the fragment binds to the SocketIO service. When the
 * service connects, init requests the current users with users_init and subscribes to user_join
 * and user_exit. A join adds a user not already listed, an exit removes an equal one, and each
 * change goes through updateUsersList, which re-sorts and refreshes the adapter. onDestroyView
 * removes the listeners, unregisters and unbinds.
 */
package com.telriza.rakulpreetsingh.chat;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.services.SocketIO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPageFragmentUSers extends Fragment implements SocketIO.Callback{

    /**
     * Backing list shared with the adapter. It is changed only inside runnables on the UI thread
     * and re-sorted by name after each change.
     */
    private List<ChatUsersItem> chatUsersItemList = new ArrayList<>();
    private ChatTabModel tab;
    private RecyclerView listView;
    private ChatUsersListAdapter chatUsersListAdapter;
    private Activity activity;

    private Socket socket;
    /**
     * Stored so onDestroyView can remove exactly these listeners from the socket with off.
     */
    private Emitter.Listener onUserExit, onUserJoin;

    SocketIO socketIOService;
    ServiceConnection mConnection;
    Intent serviceIntent;

    public static ChatPageFragmentUSers newInstance(ChatTabModel tab, int position) {
        Bundle bundle = new Bundle();
        ChatPageFragmentUSers fragment = new ChatPageFragmentUSers();
        bundle.putSerializable("tab", tab);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        activity = getActivity();
        tab = (ChatTabModel) bundle.getSerializable("tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        View view = inflater.inflate(R.layout.chat_users_list, container, false);
        listView = view.findViewById(R.id.list_view);

        chatUsersListAdapter = new ChatUsersListAdapter(activity, chatUsersItemList);

        // The divider follows the list's orientation, which is vertical for a default
        // LinearLayoutManager.
        listView.addItemDecoration(new DividerItemDecoration(activity, layoutManager.getOrientation()));

        listView.setLayoutManager(layoutManager); // set LayoutManager to RecyclerView
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(chatUsersListAdapter);



        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        serviceIntent = new Intent(activity, SocketIO.class);
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
                SocketIO.LocalBinder mLocalBinder = (SocketIO.LocalBinder)binder;
                // The socket exists only from here on, which is why init is called from this
                // callback.
                socketIOService = mLocalBinder.getService();
                socket = socketIOService.getConnection();
                socketIOService.register(ChatPageFragmentUSers.this);

                init();
            }

            public void onServiceDisconnected(ComponentName className) {
            }
        };

        activity.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void init(){

        // The acknowledgement delivers the current users as a JSON string under result. It is
        // appended to the list, not used to replace it.
        socket.emit("users_init", new Ack() {
            @Override
            public void call(Object... args) {
                final JSONObject response = (JSONObject)args[0];

                try {
                    String result = response.getString("result");


                    Type listType = new TypeToken<List<ChatUsersItem>>() {}.getType();

                    // The TypeToken gives Gson the element type of the list, which erasure would
                    // otherwise drop.
                    final List<ChatUsersItem> itemList = new Gson().fromJson(result, listType);

                    // The initial list is sorted by name too, as after a join or an exit. The list
                    // changes only on the UI thread, where the adapter reads it.
                    activity.runOnUiThread(new Runnable() { public void run() {
                        chatUsersItemList.addAll(itemList);
                        updateUsersList();
                    }});

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("testdi", e.getLocalizedMessage());
                }
            }
        });

        // user_exit carries the leaving user as a JSON string under result.
        socket.on("user_exit", onUserExit = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final JSONObject response = (JSONObject)args[0];
                try {
                    String result = response.getString("result");

                    final ChatUsersItem chatUsersItem = new Gson().fromJson(result, ChatUsersItem.class);

                    // A null parse result, as for a JSON null, is dropped without touching the
                    // list.
                    if(chatUsersItem!=null) activity.runOnUiThread(new Runnable() { public void run() {
                        // The parsed user is a new object, so finding it relies on
                        // ChatUsersItem.equals. With no match, the list stays as it is.
                        int index = chatUsersItemList.indexOf(chatUsersItem);
                            Log.d("testdi", ""+new Gson().toJson(chatUsersItem));
                            Log.d("testdi", ""+index);
                        if(index>-1){
                            chatUsersItemList.remove(index);
                           updateUsersList();
                        }
                    }});


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("testdi", e.getLocalizedMessage());
                }
            }
        });

        socket.on("user_join", onUserJoin = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final JSONObject response = (JSONObject)args[0];
                try {
                    String result = response.getString("result");

                    final ChatUsersItem chatUsersItem = new Gson().fromJson(result, ChatUsersItem.class);

                    if(chatUsersItem!=null) activity.runOnUiThread(new Runnable() { public void run() {
                        int index = chatUsersItemList.indexOf(chatUsersItem);
                        Log.d("testdi", ""+new Gson().toJson(chatUsersItem));
                        Log.d("testdi", ""+index);
                        // The -1 check keeps a user from being listed twice when a join repeats or
                        // the user already came with users_init.
                        if(index==-1){
                            chatUsersItemList.add(chatUsersItem);
                            updateUsersList();
                        }
                    }});

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void updateUsersList(){

        // Called on the UI thread, which alone changes the list. Every item needs a non-null name.
        Collections.sort(chatUsersItemList, new Comparator<ChatUsersItem>() {
            @Override
            public int compare(ChatUsersItem lhs, ChatUsersItem rhs) {
                // String.compareTo is case-sensitive, so for example "Zoe" sorts before "adam",
                // because uppercase letters come first.
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // Callers are already on the UI thread, where runOnUiThread runs the notify at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatUsersListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // socketIOService is null if the service never connected. Unregistering and removing the
        // listeners before unbinding stops events from reaching a fragment without views.
        if(socketIOService!=null)
            socketIOService.unRegister();
        // The socket is null if the service never connected; off returns the emitter, so both
        // removals chain.
        if(socket!=null)
            socket.off("user_exit", onUserExit).off("user_join", onUserJoin);
        getActivity().unbindService(mConnection);
        super.onDestroyView();
    }

    /**
     * Errors reported by the service are not shown by this fragment.
     */
    @Override
    public void onError(String msg, int time) {

    }
}
