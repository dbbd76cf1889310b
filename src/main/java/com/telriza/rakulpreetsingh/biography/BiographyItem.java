/*
 * Read-only title and content pair; nothing in this class assigns either field.
 */
package com.telriza.rakulpreetsingh.biography;

public class BiographyItem {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
