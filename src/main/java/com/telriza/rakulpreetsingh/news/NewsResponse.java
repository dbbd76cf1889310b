/*
 * Gson reply shape nested twice: the outer object's result carries the news list, read as
 * getResult().getList().
 */
package com.telriza.rakulpreetsingh.news;

import java.util.List;

public class NewsResponse {

    int page;
    NewsResponse result;
    List<NewsListModel> list;

    public List<NewsListModel> getList() {
        return list;
    }

    public NewsResponse getResult() {
        return result;
    }

    public int getPage() {
        return page;
    }
}
