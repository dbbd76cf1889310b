/*
 * Read-only news entry; date is plain text rather than a parsed date, and nothing in this class
 * assigns any field.
 */
package com.telriza.rakulpreetsingh.news;

public class NewsListModel {
    private String title;
    private String date;
    private String content;
    private String source;
    private String image;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
