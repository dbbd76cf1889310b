/*
 * Holds the server's ad settings: an optional remote ad, the ordered backfill networks to try when
 * that ad is absent, the delay before the next fetch, a rate-dialog flag and an optional
 * announcement. getAd and getRemoteAds, and their setters, read and write the same field.
 */
package com.telriza.rakulpreetsingh.ads;

import java.util.List;

public class RemoteAdsAnnouncements {

    private RemoteAds ad;
    public List<BackFillNetworks> backFillNetworks;
    /**
     * In milliseconds, 170 s unless the response sets it. TelriZaAds.populate copies it into its
     * static interval.
     */
    public long interval = 170 * 1000;
    public boolean showRateDialog = false;
    private Announcement announcement;

    public boolean isShowRateDialog() {
        return showRateDialog;
    }

    public void setShowRateDialog(boolean showRateDialog) {
        this.showRateDialog = showRateDialog;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public RemoteAds getAd() {
        return ad;
    }

    public void setAd(RemoteAds _ad) {
        this.ad = _ad;
    }

    public List<BackFillNetworks> getBackFillNetworks() {
        return backFillNetworks;
    }

    public void setBackFillNetworks(List<BackFillNetworks> _backFillNetworks) {
        this.backFillNetworks = _backFillNetworks;
    }

    public RemoteAds getRemoteAds() {
        return ad;
    }

    public void setRemoteAds(RemoteAds remoteAds) {
        this.ad = remoteAds;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(Announcement announcement) {
        this.announcement = announcement;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing RemoteAdsAnnouncements.
     * It keeps only the name, which InterstitialAds matches against its switch cases.
     */
    public class BackFillNetworks {
        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
