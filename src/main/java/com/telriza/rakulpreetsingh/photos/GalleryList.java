/*
 * Gallery entry that MainActivity.openItem treats as a nested list when type is "list" and as a
 * picture otherwise. Being Serializable, it can travel in a Bundle or an Intent.
 */
package com.telriza.rakulpreetsingh.photos;

import java.io.Serializable;

public class GalleryList implements Serializable {
    private String aid;
    private String name;
    private String title;
    private String image;
    private String pid;
    private String label;
    /**
     * A float that is 0 when the source gives no value.
     */
    private float aspect;
    private String type;

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPid() {
        return pid;
    }

    public String getLabel() {
        return label;
    }

    public float getAspect() {
        return aspect;
    }

    public String getType() {
        return type;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
