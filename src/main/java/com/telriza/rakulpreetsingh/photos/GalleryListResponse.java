/*
 * Holds one gallery reply: a page number that is -1 until set, a nested reply of the same type,
 * and a list of gallery items, all read through getters.
 */
package com.telriza.rakulpreetsingh.photos;

import java.util.List;

public class GalleryListResponse {
    private int             page    =   -1;
    private GalleryListResponse     result;
    private List<GalleryList>     list;

    public int getPage() {
        return page;
    }

    public GalleryListResponse getResult() {
        return result;
    }

    public List<GalleryList> getList() {
        return list;
    }
}
