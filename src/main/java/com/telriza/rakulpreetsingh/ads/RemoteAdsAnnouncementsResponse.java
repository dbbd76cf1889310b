/*
 * Wraps the ad settings under a result field; TelriZaAds.load unwraps it with getResult.
 */
package com.telriza.rakulpreetsingh.ads;

public class RemoteAdsAnnouncementsResponse {

    private RemoteAdsAnnouncements result;

    public RemoteAdsAnnouncements getResult() {
        return result;
    }
}
