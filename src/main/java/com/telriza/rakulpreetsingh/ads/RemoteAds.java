/*
 * Read-only ad with image, link and type. Serializable lets it ride in an Intent extra, as the
 * test's "remote_ads" extra does.
 */
package com.telriza.rakulpreetsingh.ads;

import java.io.Serializable;

public class RemoteAds implements Serializable {
    private String image;
    private String link;
    private String type;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }
}
