/*
 * Drives the Biography screen through AppTest's tap and shows. The first test checks the heading
 * style and that each body follows its heading. The second fails the first request so the retry
 * dialog appears, then checks that Retry asks again.
 */
package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BiographyTest extends AppTest {

    @Test
    public void showsABoldHeadingAndABodyPerItem() {
        tap("Biography", "Early Life");
        TextView heading = (TextView) Host.find(activity.getWindow().getDecorView(), "Early Life");
        assertEquals(Typeface.BOLD, heading.getTypeface().getStyle());
        // Host.texts lists texts in view order, so a heading's body is the very next text.
        assertTrue(texts().get(texts().indexOf("Early Life") + 1).startsWith("Tara Veylan grew up"));
        // an item without a title adds its body alone
        assertTrue(texts().contains("She is known for doing her own stunt work and for her long-running fitness column."));
    }

    @Test
    public void aFailedRequestShowsTheRetryDialogWhoseRetryAsksAgain() {
        // Network answers 500 while failures is still above zero before being decremented, so only
        // the first request fails.
        network.failures.set(1);
        tap("Biography", "Slow/Bad Internet Connection");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        tap("Retry", "Early Life");
        // Network.count matches the action in each request body, so the failed request and the
        // retried one are both counted.
        assertEquals(2, network.count("biography"));
        assertTrue(!dialog.isShowing());
    }
}
