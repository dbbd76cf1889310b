package com.telriza.rakulpreetsingh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: creates MainActivity as Android does, with the stand-in servers of stubs/, taps the
 * texts named in -Dtap (comma-separated; "Back" presses Back, "=text" types the text into the
 * input field shown last) and prints what the screen shows after each step. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startStubs();
        Host host = new Host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle(1000);
        System.out.println("== MainActivity\n" + String.join("\n", Host.texts(activity)));
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            if (tap.trim().equals("Back")) {
                Host.back(activity);
            } else if (tap.trim().startsWith("=")) {
                Host.type(activity, tap.trim().substring(1));
            } else if (!Host.tap(activity, tap.trim())) {
                System.out.println("== nothing to tap: " + tap.trim());
                continue;
            }
            host.settle(Long.getLong("wait", 3000));
            System.out.println("== after " + tap.trim() + "\n" + String.join("\n", Host.texts(activity)));
        }
        host.stopServices();
    }
}
