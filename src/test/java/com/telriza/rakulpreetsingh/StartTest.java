/*
 * Checks the menu screen: its six entries in order, that each of the first five opens its own
 * fragment and Back returns to the menu, and that Feedback starts a view intent for the app's
 * store page. A second test checks that each setup of MainActivity adds one to the launch_count
 * preference.
 */
package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telriza.rakulpreetsingh.biography.BiographyFragment;
import com.telriza.rakulpreetsingh.chat.ChatMainFragment;
import com.telriza.rakulpreetsingh.filmography.FilmsMainFragment;
import com.telriza.rakulpreetsingh.fragments.MainFragment;
import com.telriza.rakulpreetsingh.news.NewsFragment;
import com.telriza.rakulpreetsingh.photos.DetailFragment;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

import org.junit.Test;

import java.util.Arrays;

public class StartTest extends AppTest {

    @Test
    public void opensOnTheMenuAndEachEntryOpensItsScreen() {
        assertTrue(top() instanceof MainFragment);
        assertEquals(Arrays.asList("Biography", "News", "Photos", "Filmography", "Fans Chat", "Feedback"), texts());

        // screens[i] is the fragment expected for entries[i]; Feedback is tested separately
        // because it starts another activity instead of showing a fragment.
        Class<?>[] screens = {BiographyFragment.class, NewsFragment.class, DetailFragment.class,
                FilmsMainFragment.class, ChatMainFragment.class};
        String[] entries = {"Biography", "News", "Photos", "Filmography", "Fans Chat"};
        for (int i = 0; i < entries.length; i++) {
            assertTrue(Host.tap(activity, entries[i]));
            host.settle(100);
            // The entry's name is the failure message, so a failing step says which entry broke.
            assertTrue(entries[i], screens[i].isInstance(top()));
            Host.back(activity);
            assertTrue(top() instanceof MainFragment);
        }

        assertTrue(Host.tap(activity, "Feedback"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.telriza.rakulpreetsingh", store.getDataString());
    }

    @Test
    public void countsEachLaunch() {
        // One launch is already counted for the activity the test starts with; setting up a second
        // MainActivity must make it 2.
        assertEquals(1, MySharedPreferences.getInstance(activity).getInt("launch_count"));
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, MySharedPreferences.getInstance(activity).getInt("launch_count"));
    }
}
