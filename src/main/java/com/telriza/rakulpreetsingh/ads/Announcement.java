/*
 * Carries one announcement read from JSON: Gson fills announcement_id from the "id" field and
 * announcement from "content", following the SerializedName annotations.
 */
package com.telriza.rakulpreetsingh.ads;

import com.google.gson.annotations.SerializedName;

public class Announcement {

    @SerializedName(value = "id")
    private String announcement_id;
    @SerializedName(value = "content")
    private String announcement;

    public String getAnnouncement_id() {
        return announcement_id;
    }

    public void setAnnouncement_id(String announcement_id) {
        this.announcement_id = announcement_id;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }
}
