/*
 * A Fragment that lets a user pick a chat name, checks the name as they type and registers it over
 * a Socket.IO socket taken from the bound SocketIO service. After the view is created it binds the
 * service. Only when the connection arrives does it take the socket, register itself for error
 * callbacks and attach the check_name listener, so typing before that sends nothing. Each edit
 * runs local checks and, if they pass, emits check_name. The reply sets the tick or cross, the
 * register button state and the status text. Pressing register emits register with an
 * acknowledgement that either shows the server's message or swaps the form for the success panel,
 * and continue pops the fragment off the back stack.
 */
package com.telriza.rakulpreetsingh.chat;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.services.SocketIO;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRegister extends Fragment implements View.OnClickListener, SocketIO.Callback {
    ServiceConnection mConnection;
    private Activity activity;
    /**
     * Last toast shown by onError, held so onDestroyView can cancel it.
     */
    private Toast toast;
    private View view;
    /**
     * Trimmed text of the name box, updated on every edit. Both showAvailable and submitForm read
     * it when they run, so they act on the latest text rather than the text that started a check.
     */
    private String name;
    private TextView status_message;
    private ImageView tick, wrong, register_button;
    private LinearLayout register_form_layout, register_success_layout;
    private Button continue_button;
    private Socket socket;
    /**
     * Kept so onDestroyView can remove this exact listener from the socket with off.
     */
    private Emitter.Listener onCheckName;
    private ChatRegisterListener chatRegisterListener;
    Intent serviceIntent;

    SocketIO socketIOService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.chat_register, container, false);
        EditText register_name = view.findViewById(R.id.register_name);
        status_message = view.findViewById(R.id.status_message);
        tick = view.findViewById(R.id.tick);
        wrong = view.findViewById(R.id.wrong);
        register_button = view.findViewById(R.id.register_button);
        register_form_layout = view.findViewById(R.id.register_form_layout);
        register_success_layout = view.findViewById(R.id.register_success_layout);
        continue_button = view.findViewById(R.id.continue_button);

        continue_button.setOnClickListener(this);
        register_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every keystroke, so one check goes out per change. Spaces around the
                // name are trimmed, but inner spaces remain and fail the pattern in
                // isAlphaNumeric.
                name = charSequence.toString().trim();
                checkName(name);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        register_button.setOnClickListener(this);

        // The button starts disabled and greyed. Only showAvailable enables it, when a name passes
        // the length test and the server reports it available.
        enableButton(false);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        serviceIntent = new Intent(activity, SocketIO.class);
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // The cast relies on the service returning its LocalBinder. socket stays null
                // until this point, so edits made before the connection are ignored by checkName.
                SocketIO.LocalBinder binder = (SocketIO.LocalBinder) service;
                socketIOService = binder.getService();
                socket = socketIOService.getConnection();
                socketIOService.register(ChatRegister.this);
                // populate calls socket.on directly, so it must run after socket is assigned on
                // the line above.
                populate();
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running. The matching unbindService
        // call is in onDestroyView.
        activity.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void closeFragment() {
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * The disabled state greys the icon with a colour filter of saturation 0, and enabling clears
     * that filter.
     */
    public void enableButton(boolean isEnable) {
        if (isEnable == true) {
            register_button.setColorFilter(null);
            register_button.setEnabled(true);
        } else {
            register_button.setEnabled(false);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            register_button.setColorFilter(filter);
        }
    }

    public void setListener(ChatRegisterListener listener) {
        chatRegisterListener = listener;
    }

    public void populate() {
        socket.on("check_name", onCheckName = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The reply must be a JSONObject holding a result object with status and message.
                // A missing key raises JSONException, which is only printed and leaves the UI
                // unchanged.
                JSONObject data = (JSONObject) args[0];
                try {
                    JSONObject result = data.getJSONObject("result");
                    final String message = result.getString("message");

                    boolean status = result.getBoolean("status");

                    if (status == true) {
                        showAvailable(true, "Name Available");
                    } else {
                        showAvailable(false, "Name Unavailable");
                    }
                    // Posted after showAvailable's own UI task, so the server's text replaces any
                    // fixed text that task wrote. For example, "Name Unavailable" is overwritten
                    // by whatever message came back.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            status_message.setText(message);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void checkName(String name) {
        // While the service is unconnected, socket is null and the edit is dropped with no UI
        // change.
        if (socket != null) {
            // Empty text passes the pattern, because the pattern allows zero characters, and then
            // fails the length test. "ab" gets "Name Unavailable" without a server round trip, and
            // "a b" gets the letters message.
            if (isAlphaNumeric(name)) {
                // Ask the server only when the name is between 3 and 15 chars
                if (name.length() >= 3 && name.length() <= 15) {
                    socket.emit("check_name", name);
                } else {
                    showAvailable(false, "Name Unavailable");
                }
            } else {
                showAvailable(false, "Only Letters, Numbers, Underscore are allowed..!");
            }
        }
    }

    public boolean isAlphaNumeric(String s) {
        // Anchored over the whole string: it accepts only ASCII letters, digits and underscore, at
        // any length including zero.
        String pattern = "^[a-zA-Z_0-9]*$";
        if (s.matches(pattern)) {
            return true;
        }
        return false;
    }

    /**
     * Runs its work on the UI thread because socket callbacks also call it. It re-tests the
     * current name's length, so an available answer still shows the cross if the name has since
     * left the 3 to 15 range. The message is written only in the failure branch.
     */
    public void showAvailable(final boolean isAvailable, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (name != null && name.length() >= 3 && name.length() <= 15 && isAvailable == true) {
                    tick.setVisibility(View.VISIBLE);
                    wrong.setVisibility(View.GONE);
                    enableButton(true);
                } else {
                    tick.setVisibility(View.GONE);
                    wrong.setVisibility(View.VISIBLE);
                    enableButton(false);
                    status_message.setText(message);
                }
            }
        });
    }

    public void submitForm() {
        // Disabled while the request is pending. The acknowledgement re-enables it before its
        // content is parsed.
        enableButton(false);

        hideKeyboard();

        socket.emit("register", name, new Ack() {
            @Override
            public void call(Object... args) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableButton(true);
                    }
                });

                final JSONObject data = (JSONObject) args[0];
                try {
                    // A false status calls showAvailable. That task is posted after the re-enable
                    // task, so the button ends disabled, next to the cross and the server message.
                    // A true status scales the form to zero over 200 ms and reveals the success
                    // panel scaled to full size.
                    JSONObject result = data.getJSONObject("result");
                    boolean status = result.getBoolean("status");

                    if (status == false) {
                        final String message = result.getString("message");
                        showAvailable(false, message);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                register_form_layout.animate().scaleX(0).scaleY(0).setDuration(200).start();
                                register_form_layout.removeView(view);

                                register_success_layout.setVisibility(View.VISIBLE);
                                register_success_layout.animate().scaleX(1).scaleY(1).setDuration(200).start();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, including a first argument that is not a JSONObject, is only
                    // printed.
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideKeyboard() {
        try {
            // The window's soft input mode is set to always hidden first. The keyboard is then
            // closed only if a focused view with a window token exists. Any exception is printed
            // and ignored.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        // The service callback and the name listener are dropped before unbinding; both are
        // still null if the service never connected. setListener must have been called before
        // the view is destroyed.
        if (socketIOService != null)
            socketIOService.unRegister();
        if (socket != null)
            socket.off("check_name", onCheckName);

        getActivity().unbindService(mConnection);

        chatRegisterListener.onFinished();

        // Cancelling keeps an error toast from staying on screen after the view is gone.
        if (toast != null) {
            toast.cancel();
        }

        super.onDestroyView();
    }

    @Override
    public void onError(final String message, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A duration of 0 picks a long toast and any other value a short one. Either way
                // the new toast replaces the reference kept in toast.
                switch (duration) {
                    case 0:
                        toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                        break;

                    default:
                        toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                        break;
                }
                toast.show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the register and continue button ids act here; other ids fall through and do
        // nothing.
        switch (view.getId()) {

            case R.id.register_button:
                submitForm();
                break;

            case R.id.continue_button:
                closeFragment();
                break;
        }
    }

    /**
     * The host implements this to learn that the fragment's view was destroyed, whether or not
     * registration succeeded.
     */
    public interface ChatRegisterListener {
        void onFinished();
    }
}
