/*
 * Fetches one remote interstitial ad and its settings from the server, prefetches the ad image,
 * and reports the outcome to a single registered PluzAdsListener. load sends the saved
 * announcement id and the request type. populate turns the response into onAdLoaded once the image
 * is cached, or into onAdNoFill with the server's backfill list and interval. An announcement in
 * the response is shown in a dialog until its Close button is tapped, which saves its id. show
 * launches RemoteAdsActivity, whose Listener clears the loaded ad and reports onAdClosed. The ad,
 * loaded flag, listener, subscription and interval are static, so all instances share one ad and
 * the listener set last.
 */
package com.telriza.rakulpreetsingh.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telriza.rakulpreetsingh.network.CreateService;
import com.telriza.rakulpreetsingh.network.DefaultObject;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TelriZaAds {

    /**
     * Static so that the static Listener, which holds no instance, can clear the ad and reach the
     * listener. Calling setAdlistener on any instance replaces the one shared listener.
     */
    private static RemoteAds remoteAds;
    private static PluzAdsListener adsListener;
    private static boolean isLoaded = false;
    private static Subscription subscription;
    private Context context;
    private MySharedPreferences mySharedPreferences;
    /**
     * Milliseconds until the next fetch, passed to every callback; each non-null server response
     * overwrites it.
     */
    private static long interval = 170 * 1000;
    /**
     * Request type sent with each load; InterstitialAds sets it before its loads.
     */
    private String type = "nofill";

    /**
     * Starts empty, so a failure before any response reports an empty list rather than null; a
     * response may replace it with null.
     */
    private List<RemoteAdsAnnouncements.BackFillNetworks> backFillNetworks = new ArrayList<>();

    private CreateService createService = ServiceGenerator.getClient().create(CreateService.class);
    /**
     * Set only by this instance's announcement dialog, when its Close button is tapped.
     */
    private boolean announcement_shown = false;
    private DefaultObject defaultObject;

    public TelriZaAds(Context context) {
        this.context = context;
        mySharedPreferences = MySharedPreferences.getInstance(context);
        defaultObject = new DefaultObject(context);
    }

    /**
     * Resets the shared state and cancels any request in flight; a listener must be set again
     * before the next load reports to it.
     */
    public static void clear() {
        isLoaded = false;
        adsListener = null;
        remoteAds = null;
        if (subscription != null)
            subscription.unsubscribe();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAdlistener(PluzAdsListener adlistener) {
        adsListener = adlistener;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Clears the previous ad before requesting, so until the new image is cached show falls back
     * to reporting onAdClosed.
     */
    public void load() {
        isLoaded = false;
        remoteAds = null;
        String lastAnnouncementId = mySharedPreferences.getString("announcement_id");

        defaultObject.setAnnouncement_id(lastAnnouncementId);
        defaultObject.setType(type);
        // The request runs on an IO thread and results arrive on the main thread, where the dialog
        // and listener calls run. The Subscription is kept so that clear can cancel it.
        subscription = createService.getRemoteAds(defaultObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RemoteAdsAnnouncementsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A network or parse error counts as no fill and reports the backfill list
                        // and interval from the last response.
                        adsListener.onAdNoFill(backFillNetworks, interval);
                    }

                    @Override
                    public void onNext(RemoteAdsAnnouncementsResponse advertisements) {


                        RemoteAdsAnnouncements result = advertisements.getResult();
                        populate(result);
                    }
                });

    }

    /**
     * Handles the ad part and the announcement part separately. Example: a response with interval
     * 60000, no ad and an announcement sets interval to 60000, fires onAdNoFill with 60000, then
     * shows the dialog if this instance has not had it closed. An exception while showing the
     * dialog also reports onAdNoFill.
     */
    public void populate(final RemoteAdsAnnouncements remoteAdsObject) {

        if (remoteAdsObject != null) {
            // Every non-null response overwrites the interval and the backfill list, even when it
            // carries no ad.
            interval = remoteAdsObject.getInterval();
            backFillNetworks = remoteAdsObject.getBackFillNetworks();
            if (remoteAdsObject.getRemoteAds() != null) {
                remoteAds = remoteAdsObject.getRemoteAds();
                try {
                    // Prefetch the ad image; the ad counts as loaded once it is cached
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(remoteAdsObject.getRemoteAds().getImage()))
                            .setProgressiveRenderingEnabled(true)
                            .setRequestListener(new RequestListener() {
                                @Override
                                public void onRequestStart(ImageRequest request, Object callerContext, String requestId,
                                                           boolean isPrefetch) {

                                }

                                @Override
                                public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
                                    // isLoaded is set to true only here, after a successful
                                    // prefetch, so show opens the activity only once the image has
                                    // been cached.
                                    isLoaded = true;
                                    adsListener.onAdLoaded();
                                    Log.d("testdi", "Remote Ad Loaded");
                                }

                                @Override
                                public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable,
                                                             boolean isPrefetch) {
                                    adsListener.onAdNoFill(backFillNetworks, interval);


                                }

                                @Override
                                public void onRequestCancellation(String requestId) {

                                }

                                @Override
                                public void onProducerStart(String requestId, String producerName) {

                                }

                                @Override
                                public void onProducerEvent(String requestId, String producerName, String eventName) {

                                }

                                @Override
                                public void onProducerFinishWithSuccess(String requestId, String producerName,
                                                                        Map<String, String> extraMap) {

                                }

                                @Override
                                public void onProducerFinishWithFailure(String requestId, String producerName,
                                                                        Throwable t, Map<String, String> extraMap) {

                                }

                                @Override
                                public void onProducerFinishWithCancellation(String requestId, String producerName,
                                                                             Map<String, String> extraMap) {

                                }

                                @Override
                                public boolean requiresExtraMap(String requestId) {
                                    return false;
                                }
                            }).build();
                    // The prefetch runs asynchronously and the request listener above decides the
                    // outcome; a cancelled request reports nothing.
                    Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
                } catch (Exception e) {
                    // An ad whose image can't be requested is no fill too.
                    adsListener.onAdNoFill(backFillNetworks, interval);
                }


            } else {
                adsListener.onAdNoFill(backFillNetworks, interval);
            }
            if (remoteAdsObject.getAnnouncement() != null) {
                try {
                    // Skipped once this instance's dialog has been closed. The flag isn't shared,
                    // so another instance can show the same announcement again.
                    if (context != null && !announcement_shown) {
                        Log.d("testdi", "analog");
                        new AlertDialog.Builder(context).setTitle("Announcement!!!")
                                .setMessage(Html.fromHtml(remoteAdsObject.getAnnouncement().getAnnouncement()))
                                .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        announcement_shown = true;
                                        // Saves the id so the next load sends it as
                                        // announcement_id.
                                        mySharedPreferences.add("announcement_id", remoteAdsObject.getAnnouncement().getAnnouncement_id(), "string");
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();

                    }

                } catch (Exception e) {
                    Log.d("testdi", e.getLocalizedMessage() + "");
                    adsListener.onAdNoFill(backFillNetworks, interval);
                }
            }

        } else {
            // A null result counts as no fill.
            adsListener.onAdNoFill(backFillNetworks, interval);
        }


    }


    /**
     * With no loaded ad it reports a close at once, so InterstitialAds schedules the next fetch
     * instead of waiting.
     */
    public void show() {
        if (isLoaded && remoteAds != null) {
            Intent intent = new Intent(context, RemoteAdsActivity.class);
            intent.putExtra("remote_ads", remoteAds);
            // The activity gets a new Listener, which reaches the ad and the callback only through
            // the static fields.
            intent.putExtra("listener", new Listener());
            // NEW_TASK lets the activity start from a non-Activity context; SINGLE_TOP avoids a
            // second copy when the ad screen is already on top.
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            adsListener.onAdClosed(interval);
        }
    }

    /**
     * Static, so it holds no reference to a TelriZaAds instance and can be serialized into the
     * Intent. It clears the shown ad, so the next show waits for a fresh load.
     */
    public static class Listener implements RemoteAdsActivity.AdsListener {
        @Override
        public void onAdClosed() {
            isLoaded = false;
            remoteAds = null;
            adsListener.onAdClosed(interval);
        }
    }


    /**
     * Implemented by InterstitialAds; every interval passed is in milliseconds.
     */
    public interface PluzAdsListener {
        void onAdLoaded();

        void onAdClosed(long interval);

        void onAdNoFill(List<RemoteAdsAnnouncements.BackFillNetworks> backFillNetworks, long interval);
    }
}
