/*
 * Adds no behaviour to StaggeredGridLayoutManager; its one constructor passes span count and
 * orientation straight through.
 */
package com.telriza.rakulpreetsingh.customs;

import android.support.v7.widget.StaggeredGridLayoutManager;

public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
