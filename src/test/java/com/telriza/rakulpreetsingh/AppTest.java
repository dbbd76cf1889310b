package com.telriza.rakulpreetsingh;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * A test of the app as a user runs it: MainActivity started as Android does, with the stand-in
 * servers of stubs/ (reached through a Network that the test sees) and the services that the app
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Host host;
    protected Network network;
    protected MainActivity activity;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void stubs() throws Exception {
        Host.startStubs();
    }

    @Before
    public void startApp() throws Exception {
        network = Network.start();
        host = new Host();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.settle(200);
    }

    @After
    public void stopApp() throws Exception {
        controller.pause().stop().destroy();
        host.stopServices();
        network.stop();
    }

    protected List<String> texts() {
        return Host.texts(activity);
    }

    /** Taps the text, then runs the app until the text expected after it shows. */
    protected void tap(String text, String expected) {
        if (!Host.tap(activity, text)) {
            throw new AssertionError("nothing to tap: " + text + " on " + texts());
        }
        shows(expected);
    }

    protected void shows(String text) {
        if (!host.until(() -> texts().contains(text), 10000)) {
            throw new AssertionError("not shown: " + text + " on " + texts());
        }
    }

    /** The grid shown in the top screen. */
    protected RecyclerView grid() {
        return grid(top().getView());
    }

    private static RecyclerView grid(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView grid = grid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    /** The fragment on top of the activity's container. */
    protected Fragment top() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }
}
