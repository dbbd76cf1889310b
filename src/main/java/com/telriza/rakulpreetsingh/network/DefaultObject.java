/*
 * Built fresh for each request. The constructor fills regid from preferences and appid from
 * ANDROID_ID, and callers use setters for only the fields their request needs. Strings left unset
 * stay null, which Gson by default leaves out of the JSON. page is a primitive, so it is always
 * written, as 0 when unset.
 */
package com.telriza.rakulpreetsingh.network;

import android.content.Context;
import android.provider.Settings;

import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

/**
 * The body of every request (Gson). Besides what its callers set it carries what the server needs
 * to know the device: its push token (regid) and its id.
 */
public class DefaultObject {
    private String action;
    private String aid;
    private int page;
    private String type;
    private String title;
    private String category;
    private String subcategory;
    /**
     * Gson uses field names as JSON keys by default, so this underscore name is the key the server
     * receives; the ads test reads "announcement_id" from recorded requests.
     */
    private String announcement_id;
    private String value;
    private String regid;
    private String appid;

    public DefaultObject(Context context) {
        // getString returns null when no token has been stored, so regid stays null until one is
        // saved.
        regid = MySharedPreferences.getInstance(context).getString("regid");
        // Read once at construction, so the object carries the id as it was when it was built.
        appid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public void setAnnouncement_id(String announcement_id) {
        this.announcement_id = announcement_id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
