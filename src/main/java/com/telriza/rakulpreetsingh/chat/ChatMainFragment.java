/*
 * Decides between the registration screen and the chat screen by asking a bound socket service
 * whether the user is registered. onViewCreated binds the SocketIO service. On connection the
 * fragment takes the service's socket, registers itself as the service's callback and calls
 * checkRegistered. A positive reply swaps in ChatFragment. A negative reply reveals the register
 * button, which opens ChatRegister, and when registration finishes the check runs again.
 * onDestroyView undoes the callback registration, the pending listener and the binding.
 */
package com.telriza.rakulpreetsingh.chat;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.services.SocketIO;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMainFragment extends Fragment implements View.OnClickListener, SocketIO.Callback {

    Intent serviceIntent;
    ServiceConnection mConnection;
    private Activity activity;
    private Toast toast;
    private Button register_button;
    private boolean unBind = true;
    SocketIO socketIOService;
    private ProgressBar main_progress;
    private Socket socket;
    /**
     * Holds the newest listener passed to socket.once, so onDestroyView can remove that exact
     * instance.
     */
    private Emitter.Listener onCheckRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured for binding, fragment transactions, toasts and posting socket replies to the UI
        // thread.
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.chat_main_fragment, container, false);

        register_button = v.findViewById(R.id.register_button);
        // The fragment handles clicks itself and dispatches by view id in onClick.
        register_button.setOnClickListener(this);
        main_progress = v.findViewById(R.id.main_progress);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding waits until the view exists, because the connection callback goes on to change
        // the button and the progress bar.
        serviceIntent = new Intent(activity, SocketIO.class);

        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // The local binder hands back the service object itself, giving direct access to
                // its socket and callback registration.
                ChatMainFragment.this.socketIOService = ((SocketIO.LocalBinder) binder).getService();
                socket = socketIOService.getConnection();
                socketIOService.register(ChatMainFragment.this);
                // Called only after socket is set, which checkRegistered depends on.
                checkRegistered();
            }

            public void onServiceDisconnected(ComponentName className) {
            }
        };

        // BIND_AUTO_CREATE creates the service if it isn't running, and the binding lasts until
        // onDestroyView unbinds.
        activity.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.register_button:
                showRegisterFragment();
                break;
        }
    }

    /**
     * Valid only after the service connects, since socket is null before then. It runs on connect
     * and again after registration finishes; each call's listener handles one reply.
     */
    public void checkRegistered() {
        // once removes the listener after its first event. Reassigning onCheckRegistered keeps
        // only the newest listener for onDestroyView to remove.
        socket.once("check_registered_default", onCheckRegistered = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Any toast left from an earlier error is cancelled as soon as a reply arrives.
                cancelToast();
                // Expects a first argument shaped like {"result":{"status":true}}. A missing key
                // lands in the catch and leaves the screen as it was.
                JSONObject data = (JSONObject) args[0];
                try {

                    final boolean status = data.getJSONObject("result").getBoolean("status");

                    // The reply is handled on the socket's thread, so the view changes are posted
                    // to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status) {
                                unBind = false;
                                showChatFragment();
                            } else {
                                // Not registered: the spinner gives way to the register button.
                                register_button.setVisibility(View.VISIBLE);
                                main_progress.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Asked once the listener is in place, so the reply can't arrive before it.
        socket.emit("check_registered_default");
    }

    /**
     * Adds ChatRegister to the activity's container with a back-stack entry, so Back removes it.
     */
    public void showRegisterFragment() {

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ChatRegister chatRegister = new ChatRegister();
        chatRegister.setListener(new ChatRegister.ChatRegisterListener() {
            @Override
            public void onFinished() {
                // The spinner returns while the repeated check waits for its reply.
                main_progress.setVisibility(View.VISIBLE);
                register_button.setVisibility(View.GONE);
                checkRegistered();
            }
        });

        // add rather than replace keeps this fragment and its service binding alive beneath the
        // form.
        fragmentTransaction.add(R.id.container, chatRegister);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void showChatFragment() {
        // Queues a pop of the top back-stack entry, which is the ChatRegister form after a
        // completed registration. The pop and the add below run in the order they were queued.
        activity.getFragmentManager().popBackStack();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ChatFragment chatFragment = new ChatFragment();
        // Tagged so it can be found by that tag later; this fragment stays underneath it.
        fragmentTransaction.add(R.id.container, chatFragment, "ChatMainFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onError(final String msg, final int duration) {
        // Going through the activity means toast creation happens on the UI thread whichever
        // thread calls this.
        activity.runOnUiThread(() -> {
            // a duration of 0 shows a long toast, anything else a short one
            switch (duration) {
                case 0:
                    toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                    break;
                default:
                    toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                    break;
            }
            toast.show();
        });
    }

    public void cancelToast() {
        if (toast != null) toast.cancel();
    }

    @Override
    public void onDestroyView() {
        // socketIOService and socket stay null if the service never connected. The callback and
        // the pending reply's listener are dropped before unbinding, so neither reaches this
        // fragment once its views are gone.
        if (socketIOService != null)
            socketIOService.unRegister();
        if (socket != null)
            socket.off("check_registered_default", onCheckRegistered);
        // Unbinding lets the service stop if no other client keeps it running.
        getActivity().unbindService(mConnection);
        cancelToast();
        super.onDestroyView();
    }
}
