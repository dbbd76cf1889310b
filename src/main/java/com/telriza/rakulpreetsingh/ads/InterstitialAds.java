/*
 * Schedules and shows interstitial ads. It tries the remote source in TelriZaAds first and falls
 * back through a server-given list of backfill networks. initLoad waits interval milliseconds and
 * then runs fetchRemote; a successful load from either source calls initReady, which sets isReady
 * after ten more seconds so that show may display the ad. A no-fill walks backFillNetworks by
 * currentNetwork, while a closed ad or a walk past the list's end restarts the cycle through
 * initLoad. All timing goes through one Handler, and the callbacks remove both pending runnables
 * before rescheduling.
 */
package com.telriza.rakulpreetsingh.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class InterstitialAds {
    private InterstitialAd admobInterstitialAd;
    private TelriZaAds telriZaAds;
    private List<RemoteAdsAnnouncements.BackFillNetworks> backFillNetworks;
    private boolean isReady = false;
    /**
     * Delay before the next remote fetch, in milliseconds (170 s by default). The close and
     * no-fill callbacks replace it with the interval that TelriZaAds reports.
     */
    private long interval = 170 * 1000;
    /**
     * Index into backFillNetworks of the network now being tried; initLoad resets it to 0.
     */
    private int currentNetwork = 0;
    private Context context;
    private Handler mHandler;

    /**
     * Posted by initReady ten seconds after a successful load; until it runs, show does nothing.
     */
    private Runnable isReadyRunnable = new Runnable() {
        @Override
        public void run() {
            isReady = true;
        }
    };

    /**
     * Re-registers this instance before each load, because TelriZaAds holds its listener
     * statically.
     */
    private Runnable fetchRemote = new Runnable() {
        @Override
        public void run() {
            pluzAdsListener();
            telriZaAds.load();
        }
    };


    public InterstitialAds(Context context) {
        this.context = context;
        mHandler = new Handler();
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        telriZaAds = new TelriZaAds(context);
    }

    /**
     * Cancels both pending runnables without touching either ad source, so no timed fetch or
     * readiness change remains queued.
     */
    public void clear() {
        if (mHandler != null) {
            mHandler.removeCallbacks(fetchRemote);
            mHandler.removeCallbacks(isReadyRunnable);
        }
    }

    /**
     * Tries the backfill network at currentNetwork. "admob" and "pluzads" start a load whose
     * listener continues the chain, names with an empty case start nothing, and unknown names skip
     * to the next index. When no list has arrived or the index is past the end, it falls back to
     * initLoad.
     */
    public void loadBackFillNetworks() {

        try {
            if (backFillNetworks != null && currentNetwork < backFillNetworks.size()) {
                RemoteAdsAnnouncements.BackFillNetworks network = backFillNetworks.get(currentNetwork);
                Log.d("testdi",network.getName());
                switch (network.getName()) {
                    case "admob":
                        AdRequest adRequest = new AdRequest.Builder().build();
                        admobListener();
                        admobInterstitialAd.loadAd(adRequest);
                        break;
                    case "pluzads":
                        // Asks the remote source again, this time with type "fill"; the static
                        // listener that fetchRemote registered handles the outcome.
                        telriZaAds.setType("fill");
                        telriZaAds.load();
                        break;
                    case "airpush":
                        break;
                    case "facebook":
                        break;
                    case "appnext":
                        break;

                    default:
                        // Example: for the list [admob, other], an AdMob failure moves the index
                        // to 1, "other" lands here, the index becomes 2, and the recursive call
                        // finds it past the end and calls initLoad.
                        currentNetwork++;
                        loadBackFillNetworks();
                        break;
                }
            } else {
                initLoad();
            }
        } catch (Exception ignored) {

        }


    }

    /**
     * Restarts the cycle: it clears readiness and the backfill index, sets the remote request type
     * back to "nonfill", and schedules a single fetch after interval milliseconds. The Handler and
     * TelriZaAds are recreated if they are null.
     */
    public void initLoad() {

        if (mHandler == null)
            mHandler = new Handler();
        if (telriZaAds == null) {
            telriZaAds = new TelriZaAds(context);
        }

        Log.d("testdi", "initing ads");
        Log.d("testdi", "interval " + interval);
        telriZaAds.setType("nonfill");

        isReady = false;
        currentNetwork = 0;

        // Removing both runnables first keeps repeated calls from stacking timers.
        mHandler.removeCallbacks(fetchRemote);
        mHandler.removeCallbacks(isReadyRunnable);
        mHandler.postDelayed(fetchRemote, interval);

    }

    /**
     * Makes a loaded ad showable after ten seconds. The load callbacks remove the pending
     * runnables before calling this.
     */
    public void initReady() {
        if (mHandler == null)
            mHandler = new Handler();
        mHandler.postDelayed(isReadyRunnable, 10000);
    }

    /**
     * Does nothing until isReady is set. After that it shows at most one ad, preferring a loaded
     * remote ad over a loaded AdMob ad.
     */
    public void show() {


        try {
            if (isReady) {
                if ((telriZaAds != null) && telriZaAds.isLoaded()) {
                    telriZaAds.show();

                } else if ((admobInterstitialAd != null) && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                }
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Installs the listener that drives the AdMob step: a close restarts the cycle, a load arms
     * readiness, and a failure moves on to the next backfill network.
     */
    public void admobListener() {
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (mHandler != null) {
                    mHandler.removeCallbacks(isReadyRunnable);
                    mHandler.removeCallbacks(fetchRemote);
                }
                initLoad();
            }

            @Override
            public void onAdLoaded() {

                Log.d("testdi", "Admob Loaded");
                if (mHandler != null) {
                    mHandler.removeCallbacks(isReadyRunnable);
                    mHandler.removeCallbacks(fetchRemote);
                }
                initReady();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (backFillNetworks != null) {
                    // Example: with three networks and currentNetwork at 0, a failure sets the
                    // index to 1 and tries that entry; once the index reaches 3,
                    // loadBackFillNetworks calls initLoad.
                    if (backFillNetworks.size() > currentNetwork) {
                        currentNetwork = currentNetwork + 1;
                        loadBackFillNetworks();
                    }
                } else {
                    initLoad();
                }
            }
        });
    }

    /**
     * Registers this instance as the single static listener in TelriZaAds. The close and no-fill
     * callbacks carry the server's interval, which replaces the local one before the cycle
     * continues.
     */
    public void pluzAdsListener() {
        telriZaAds.setAdlistener(new TelriZaAds.PluzAdsListener() {
            @Override
            public void onAdClosed(long interval) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(isReadyRunnable);
                    mHandler.removeCallbacks(fetchRemote);
                }
                InterstitialAds.this.interval = interval;
                initLoad();
            }

            @Override
            public void onAdNoFill(List<RemoteAdsAnnouncements.BackFillNetworks> backFillNetworks, long interval) {

                // Stores the list so the AdMob failure handler and loadBackFillNetworks walk the
                // same networks.
                InterstitialAds.this.backFillNetworks = backFillNetworks;
                InterstitialAds.this.interval = interval;
                if (backFillNetworks != null) {
                    // Continues from currentNetwork as it stands, which initLoad set to 0 before
                    // the last timed fetch.
                    if (backFillNetworks.size() > currentNetwork) {
                        loadBackFillNetworks();
                    } else {
                        initLoad();
                    }
                } else {
                    initLoad();
                }
            }

            @Override
            public void onAdLoaded() {
                Log.d("testdi", "Pluz Ads Loaded");
                if (mHandler != null) {
                    mHandler.removeCallbacks(isReadyRunnable);
                    mHandler.removeCallbacks(fetchRemote);
                }
                initReady();
            }
        });
    }
}
