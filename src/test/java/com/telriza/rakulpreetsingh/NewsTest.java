/*
 * Opens News from the menu and checks that one story's date, summary and source are listed;
 * tapping another headline must start a view intent whose data is that story's link, read from the
 * activity's shadow rather than actually opened.
 */
package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class NewsTest extends AppTest {

    @Test
    public void listsTheNewsAndATapOpensItsLink() {
        tap("News", "Tara Veylan begins shoot for Salt Road");
        assertTrue(texts().containsAll(java.util.Arrays.asList("2024-05-14",
                "The actress joined the crew in the coastal schedule of the road drama this week.", "Reel Daily")));

        assertTrue(Host.tap(activity, "First look of Glass Orchard unveiled"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://celebapp.example/news/2", link.getDataString());
    }
}
