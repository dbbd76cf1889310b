/*
 * Shows one chat conversation in a RecyclerView and keeps it in step with a Socket.IO connection
 * owned by the SocketIO service. After the view is built, the fragment binds to the service. Only
 * once the service connects does init fetch the history with chat_init and start listening for
 * incoming_message and ack_add_message. A typed message is appended locally at once and emitted as
 * add_message, and the server's ack_add_message later marks the matching item as sent. Socket
 * callbacks arrive off the UI thread, so list appends and adapter notifications are posted through
 * runOnUiThread, and onDestroyView undoes the registration, the listeners and the binding.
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
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.services.SocketIO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPageFragment extends Fragment implements View.OnClickListener, SocketIO.Callback {

    /**
     * Backing list shared with the adapter, in display order: history, received messages and
     * messages sent from here. It is only appended to, apart from the sent flag that
     * ack_add_message sets.
     */
    private ArrayList<ChatItemModel> chatItemModelList = new ArrayList<>();
    private ChatTabModel tab;
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private ChatBubbleAdapter chatBubbleAdapter;
    private View view;
    private EditText message_input;
    /**
     * Kept so onDestroyView can cancel a toast still on screen; each onError call replaces it.
     */
    private Toast toast;
    private Activity activity;

    /**
     * Taken from the service when it connects, so it is null until then.
     */
    private Socket socket;
    /**
     * Kept so onDestroyView can pass these exact listeners to off, leaving any other listeners on
     * the socket in place.
     */
    private Emitter.Listener onIncomingMessage, onAckAddMessage;

    SocketIO socketIOService;
    private ActionMode actionMode;
    ServiceConnection mConnection;
    Intent serviceIntent;

    /**
     * Stores the tab as a Serializable argument so the framework can recreate the fragment with
     * it; onCreate reads it back.
     */
    public static ChatPageFragment newInstance(ChatTabModel tab, int position) {
        Bundle bundle = new Bundle();
        ChatPageFragment fragment = new ChatPageFragment();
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // This local shadows the layoutManager field, so the field is filled from the RecyclerView
        // further down.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        view = inflater.inflate(R.layout.chat_bubble_list_view, container, false);
        listView = view.findViewById(R.id.list_view);

        chatBubbleAdapter = new ChatBubbleAdapter(activity, chatItemModelList);

        chatBubbleAdapter.setOnItemLongClickListener(new ChatBubbleAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, ChatItemModel obj) {
            }
        });

        listView.setLayoutManager(layoutManager); // set LayoutManager to RecyclerView

        listView.setItemAnimator(new DefaultItemAnimator());

        listView.setAdapter(chatBubbleAdapter);

        Button button = view.findViewById(R.id.submit_button);

        button.setOnClickListener(this);

        message_input = view.findViewById(R.id.message_input);

        // The field is read by init, onClick and updateMessage for scrolling; it is the same
        // object set on the RecyclerView above.
        this.layoutManager = (LinearLayoutManager)listView.getLayoutManager();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        serviceIntent = new Intent(activity, SocketIO.class);
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // The cast holds only for the in-process LocalBinder that SocketIO returns from
                // binding.
                SocketIO.LocalBinder mLocalBinder = (SocketIO.LocalBinder)binder;
                socketIOService = mLocalBinder.getService();
                socket = socketIOService.getConnection();
                // Registering as SocketIO.Callback lets the service call onError on this fragment.
                socketIOService.register(ChatPageFragment.this);

                // init runs here and not in onViewCreated, because the socket is available only
                // after the service connects.
                init();
            }

            public void onServiceDisconnected(ComponentName className) {
            }
        };

        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected is called later, on
        // the main thread.
        activity.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void init(){


        // The acknowledgement callback receives the server's reply to chat_init, expected as a
        // JSONObject in args[0].
        socket.emit("chat_init", new Ack() {
            @Override
            public void call(Object... args) {
                final JSONObject response = (JSONObject)args[0];

                try {
                    // result holds the messages as a JSON string, which Gson parses a second time.
                    // A missing key throws JSONException, which is only printed, and nothing is
                    // added.
                    String result = response.getString("result");

                    // The TypeToken gives Gson the element type of the list, which erasure would
                    // otherwise drop.
                    Type listType = new TypeToken<List<ChatItemModel>>() {}.getType();

                    final ArrayList<ChatItemModel> itemList = new Gson().fromJson(result, listType);

                    // Appends to what is already shown, on the UI thread, where the adapter reads
                    // the list; a repeated chat_init adds the history again instead of replacing it.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                        chatItemModelList.addAll(itemList);
                        chatBubbleAdapter.notifyDataSetChanged();
                        layoutManager.scrollToPosition(chatItemModelList.size() - 1);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The listener is stored in the field inside the on call, so onDestroyView can remove the
        // same instance.
        socket.on("incoming_message", onIncomingMessage = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final JSONObject response = (JSONObject)args[0];

                try {
                    String result = response.getString("result");

                    ChatItemModel itemModel = new Gson().fromJson(result,ChatItemModel.class);

                    // updateMessage makes the change to the list on the UI thread.
                    updateMessage(itemModel);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        socket.on("ack_add_message", onAckAddMessage = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final JSONObject response = (JSONObject)args[0];

                try {
                    String result = response.getString("result");

                    ChatItemModel itemModel = new Gson().fromJson(result,ChatItemModel.class);

                    // The parsed echo is a new object, so the match relies on
                    // ChatItemModel.equals. With no match (index -1), nothing changes.
                    int index = chatItemModelList.indexOf(itemModel);

                    if(index!=-1){
                        chatItemModelList.get(index).setSent(true);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                chatBubbleAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    Log.d("testdi",""+index);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideKeyboard(){
        try{
        // The window is told to keep the keyboard hidden, then the keyboard is closed on the
        // focused view's window, if there is one. Any exception is only printed.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // socketIOService is still null if the service never connected. Unregistering and
        // removing the listeners first stops callbacks into a fragment without views.
        if(socketIOService!=null)
            socketIOService.unRegister();
        if(socket!=null)
            socket.off("incoming_message", onIncomingMessage).off("ack_add_message", onAckAddMessage);
        if(toast!=null)
            toast.cancel();
        getActivity().unbindService(mConnection);
        super.onDestroyView();
    }

    @Override
    public void onError(final String msg, final int time) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A time of 0 gives a long toast; any other value, including negative ones, gives
                // a short one.
                switch (time){
                    case 0:
                        toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                        break;
                    default:
                        toast =  Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                        break;
                }
                toast.show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.submit_button:
                // Input is trimmed, so a message of only spaces sends nothing and keeps the field
                // as it is.
                String text = message_input.getText().toString().trim();
                if (text.length()>0){
                    // The same timestamp goes into the local item and into the payload.
                    long time = System.currentTimeMillis();
                    ChatItemModel model = new ChatItemModel();
                    model.setText(text);
                    model.setType("me");
                    model.setTime(time);
                    // The item is shown and scrolled to before the server answers. ack_add_message
                    // sets sent on it later.
                    chatItemModelList.add(model);
                    chatBubbleAdapter.notifyDataSetChanged();
                    layoutManager.scrollToPosition(chatItemModelList.size()- 1);
                    message_input.setText("");
                    // The payload holds only text and time. A JSONException is printed, and the
                    // emit still happens.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("text",text);
                        object.put("time",time);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    socket.emit("add_message",object);

                }
                break;
        }
    }

    public void updateMessage(final ChatItemModel chatItemModel){
        activity.runOnUiThread(new Runnable() { public void run() {
            // Example: with 5 items, before is 4. If item 4 is fully visible, istop is true. After
            // the add, after is 5 and the list scrolls to it. Into an empty list, after is 0, so
            // it scrolls too.
            int before = chatItemModelList.size() - 1;
            boolean istop = false;
            if(layoutManager.findLastCompletelyVisibleItemPosition() == before)
                istop = true;

            chatItemModelList.add(chatItemModel);
            chatBubbleAdapter.notifyDataSetChanged();

            int after = chatItemModelList.size() - 1;

            // follow new messages only when the list was already scrolled to the end
            if(after <= 0 || istop)
                layoutManager.scrollToPosition(after);
        }
        });

    }
}
