/*
 * Holds a list of page tabs and a nested response of the same type, read only through getters.
 */
package com.telriza.rakulpreetsingh.adapters;

import java.util.List;

public class PageTabResponse {

    private List<PageTab> tabs;
    private  PageTabResponse result;

    public PageTabResponse() {
    }

    public List<PageTab> getTabs() {
        return tabs;
    }

    public PageTabResponse getResult() {
        return result;
    }
}
