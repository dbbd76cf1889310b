/*
 * One class serves as both the response wrapper and its nested result, which holds the item list.
 */
package com.telriza.rakulpreetsingh.biography;

import java.util.List;

public class BiographyResponse {
    public BiographyResponse getResult() {
        return result;
    }

    private BiographyResponse result;

    public List<BiographyItem> getItems() {
        return items;
    }

    private List<BiographyItem> items;
}
