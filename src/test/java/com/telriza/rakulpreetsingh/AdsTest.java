/*
 * Robolectric tests of the ad rotation driven through the app's screens. Each test moves the
 * system clock forward, runs the main looper and checks the requests recorded by the fake network,
 * the activities started and the texts shown. activity, host, network, tap, shows and texts come
 * from AppTest. The first wait of the rotation is 170 seconds, and the later waits follow the
 * server's 15000 ms interval, which is why the tests wait 15 seconds after each close.
 */
package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telriza.rakulpreetsingh.ads.RemoteAds;
import com.telriza.rakulpreetsingh.ads.RemoteAdsActivity;
import com.telriza.rakulpreetsingh.ads.RemoteAdsAnnouncements;
import com.telriza.rakulpreetsingh.ads.TelriZaAds;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

public class AdsTest extends AppTest {
    @Test
    public void theServersAdShowsTenSecondsAfterItLoadedAndItsAnnouncementOnce() {
        firstAd();
        // The first request of the rotation asks for a "nonfill" ad.
        assertEquals("nonfill", adRequests().get(0).get("type").getAsString());
        // Closing the announcement must lead back to the menu and leave its id in preferences as
        // the string "8".
        tap("Close", "Biography");
        assertEquals("8", MySharedPreferences.getInstance(activity).getString("announcement_id"));

        // loaded, but not yet ten seconds on: a news tap opens only the news
        tap("News", "Tara Veylan begins shoot for Salt Road");
        Host.tap(activity, "Tara Veylan begins shoot for Salt Road");
        // Exactly one activity starts, the news link's ACTION_VIEW, and no ad follows it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        wait(10);
        Host.tap(activity, "Tara Veylan begins shoot for Salt Road");
        // The first started activity is the news link again and is dropped, so the ad must be the
        // one after it.
        shadowOf(activity).getNextStartedActivity();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteAdsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("http://celebapp.example/img.php?id=ad-1", ((RemoteAds) shown.getSerializableExtra("remote_ads")).getImage());

        RemoteAdsActivity ad = Robolectric.buildActivity(RemoteAdsActivity.class, shown).setup().get();
        // Closing the ad must find the Close label and finish the ad screen.
        assertTrue(Host.tap(ad, "Close"));
        assertTrue(ad.isFinishing());

        // the next wait takes the server's interval; the closed announcement's id goes back
        wait(15);
        // The close starts a 15-second wait, after which one more ad request must appear within
        // the time limit.
        assertTrue(host.until(() -> adRequests().size() == 2, 10000));
        JsonObject next = adRequests().get(1);
        // The second request sends back the id stored when the announcement closed, and settling
        // afterwards must not show that announcement again.
        assertEquals("8", next.get("announcement_id").getAsString());
        host.settle(500);
        assertFalse(texts().contains("Announcement!!!"));
    }

    @Test
    public void backAndATapOnALinkAdCloseItAndStartTheNextWait() {
        firstAd();
        // Builds a link-type ad directly, so this test drives the ad screen without waiting for
        // the server to send one.
        RemoteAds link = new Gson().fromJson("{\"image\":\"http://celebapp.example/img.php?id=ad-2\","
                + "\"link\":\"http://celebapp.example/offer\",\"type\":\"link\"}", RemoteAds.class);
        // The listener extra goes in with the ad; Back and the image tap are both expected to
        // start the next wait from it.
        Intent intent = new Intent(activity, RemoteAdsActivity.class)
                .putExtra("remote_ads", link).putExtra("listener", new TelriZaAds.Listener());

        RemoteAdsActivity back = Robolectric.buildActivity(RemoteAdsActivity.class, intent).setup().get();
        // Back must finish the ad screen, and 15 seconds later a second request must follow.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        wait(15);
        assertTrue(host.until(() -> adRequests().size() == 2, 10000));
        // Waits for that ad to load so the tap below starts a new wait of its own.
        loaded();

        RemoteAdsActivity tapped = Robolectric.buildActivity(RemoteAdsActivity.class, intent).setup().get();
        // Tapping the image must finish the screen and open the ad's link as the next started
        // activity.
        tapped.findViewById(R.id.adsImg).performClick();
        assertTrue(tapped.isFinishing());
        assertEquals("http://celebapp.example/offer", shadowOf(tapped).getNextStartedActivity().getDataString());
        wait(15);
        assertTrue(host.until(() -> adRequests().size() >= 3, 10000));
    }

    @Test
    public void noFillWalksTheBackfillListToTheAppsOwnFillRequest() {
        firstAd();
        // A no-fill result with two back-fill names, walked in order.
        new TelriZaAds(activity).populate(noFill("[{\"name\":\"admob\"},{\"name\":\"pluzads\"}]"));
        // AdMob reports no fill, then the app asks its own server for a fill
        assertTrue(host.until(() -> adRequests().size() == 2, 10000));
        // The request after the walk asks for type "fill", unlike the rotation's "nonfill", and
        // its ad must then load.
        assertEquals("fill", adRequests().get(1).get("type").getAsString());
        assertTrue(host.until(() -> new TelriZaAds(activity).isLoaded(), 10000));
    }

    @Test
    public void theWalkEndsAndANullResultIsNoFill() {
        firstAd();
        // past the list's end the rotation waits again
        new TelriZaAds(activity).populate(noFill("[{\"name\":\"admob\"}]"));
        // After settling, still only the first request exists: walking past the list's one entry
        // sent nothing.
        host.settle(300);
        assertEquals(1, adRequests().size());
        wait(15);
        assertTrue(host.until(() -> adRequests().size() == 2, 10000));
        // The wait that follows asks for "nonfill" again, as at the start of the rotation.
        assertEquals("nonfill", adRequests().get(1).get("type").getAsString());

        loaded();
        // A null result must also count as no fill and lead to another wait and request.
        new TelriZaAds(activity).populate(null);
        wait(15);
        assertTrue(host.until(() -> adRequests().size() >= 3, 10000));
    }

    @Test
    public void hotPicturesAndTabsStopTheRotationAndOthersStartIt() {
        // Opening Photos and choosing Hot must stop the rotation, so even after the full
        // 170-second first wait no ad request appears.
        tap("Photos", "Hot");
        tap("Hot", "Hot");
        host.settle(300);
        wait(170);
        host.settle(1000);
        assertEquals(0, adRequests().size());

        // Any other label, here Latest, restarts the rotation, and one request follows the
        // 170-second wait.
        tap("Latest", "Latest");
        host.settle(300);
        wait(170);
        assertTrue(host.until(() -> adRequests().size() == 1, 10000));
    }

    /** The first wait of the rotation, then its ad request and the announcement that comes with it. */
    private void firstAd() {
        wait(170);
        shows("Announcement!!!");
        loaded();
    }

    /** Waits for the ad asked for to load; its listener then stops any pending wait. */
    private void loaded() {
        assertTrue(host.until(() -> new TelriZaAds(activity).isLoaded(), 10000));
        host.settle(300);
    }

    /**
     * interval 15000 is in milliseconds, matching the wait(15) calls after each close.
     */
    private static RemoteAdsAnnouncements noFill(String backFillNetworks) {
        return new Gson().fromJson("{\"backFillNetworks\":" + backFillNetworks + ",\"interval\":15000}",
                RemoteAdsAnnouncements.class);
    }

    private List<JsonObject> adRequests() {
        // Ad requests are those to the ads path without an "action" field; requests that carry an
        // action are left out of the count.
        return network.requests.stream().filter(r -> r.get("path").getAsString().equals("/app-celeb/ads/index.php")
                && !r.has("action")).collect(Collectors.toList());
    }

    /** The clock moves on at once, then what became due runs (frame by frame would take long). */
    private void wait(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        // idle runs every main-looper task whose time has come, so a task delayed by up to the
        // advanced time runs here.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
