package com.telriza.rakulpreetsingh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What Android and the servers do around the app under Robolectric: the stand-in servers of
 * stubs/, the services that the app starts (created, started and bound as Android would), and the
 * main looper, which runs what the app's other threads post to it.
 */
public class Host {
    private static Process stubs;
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    public static void startStubs() throws Exception {
        if (stubs != null || listening(80) && listening(3001)) {
            return;
        }
        File dir = new File(System.getProperty("stubs.dir", "stubs"));
        stubs = new ProcessBuilder("node", "server.js").directory(dir)
                .redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stubs::destroy));
        for (int i = 0; i < 100 && !(listening(80) && listening(3001)); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Creates and starts each service that the app asked for, and binds it for bindService. */
    @SuppressWarnings("unchecked")
    public void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
                IBinder binder = service.get().onBind(intent);
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
                }
            }
            service.get().onStartCommand(intent, 0, services.size());
        }
    }

    public void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /** Runs the main looper and the services for about the given time. */
    public void settle(long millis) {
        until(() -> false, millis);
    }

    /** Runs the main looper and the services until the condition holds; false on time-out. */
    public boolean until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Back as Android's Activity.onBackPressed does it: pops the fragment back stack, else goes to
     * the activity. (Robolectric's shadow of onBackPressed only finishes the activity.)
     */
    public static void back(Activity activity) {
        if (!activity.getFragmentManager().popBackStackImmediate()) {
            activity.onBackPressed();
        }
    }

    /** The views on screen: the activity's window and the dialog shown last. */
    public static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /** The texts shown, in the order of the views. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View root : roots(activity)) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = top(view); i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The screens in the activity's container cover each other: only the top one is seen. */
    private static int top(View view) {
        return view.getId() == R.id.container ? Math.max(0, ((ViewGroup) view).getChildCount() - 1) : 0;
    }

    /** Taps the last shown view whose text or description is the given one (or its clickable parent). */
    public static boolean tap(Activity activity, String text) {
        View found = null;
        for (View root : roots(activity)) {
            View view = find(root, text);
            found = view != null ? view : found;
        }
        for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isClickable() || view.hasOnClickListeners()) {
                return view.performClick();
            }
        }
        return false;
    }

    /** Types the text into the input field shown last. */
    public static void type(Activity activity, String text) {
        EditText field = null;
        for (View root : roots(activity)) {
            for (View view : root.getFocusables(View.FOCUS_FORWARD)) {
                field = view instanceof EditText && view.isShown() ? (EditText) view : field;
            }
        }
        field.setText(text);
    }

    public static View find(View view, String text) {
        View found = null;
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            found = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = top(view); i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), text);
                found = child != null ? child : found;
            }
        }
        return found;
    }
}
