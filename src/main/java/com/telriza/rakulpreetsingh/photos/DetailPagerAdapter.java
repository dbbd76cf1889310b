/*
 * Supplies the pager's pages, one per tab. Each position gets a new DetailPageFragment built from
 * its tab, the shared album and the position, and the tab's name serves as the page title. The tab
 * list is held by reference, so when the host fills it and calls notifyDataSetChanged, the page
 * count changes.
 */
package com.telriza.rakulpreetsingh.photos;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.telriza.rakulpreetsingh.adapters.PageTab;

import java.util.ArrayList;
import java.util.List;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {

    List<PageTab> tabList = new ArrayList<>();
    GalleryList album;


    public DetailPagerAdapter(FragmentManager fragmentManager,
                              List<PageTab> tabList,
                              GalleryList album
                              ) {
        super(fragmentManager);
        // This replaces the empty initial list with the caller's list, which the caller keeps
        // filling.
        this.tabList = tabList;
        this.album = album;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the pager has no fragment for this position, and each call also appends
        // the new fragment to DetailPageFragment's static list.
        return DetailPageFragment.newInstance(
                tabList.get(position), this.album,position);
    }

    @Override
    public int getCount() {
        return tabList.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabList.get(position).getName();
    }
}
