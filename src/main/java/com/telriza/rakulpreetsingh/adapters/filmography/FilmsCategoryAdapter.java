/*
 * Supplies the pages of a ViewPager for film categories, one FilmsCategoryPageFragment per
 * PageTab, each titled by its tab's name. getItem builds each page fragment and records it by
 * position, so that setCurrentItem can later tell that page to load its content.
 */
package com.telriza.rakulpreetsingh.adapters.filmography;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.telriza.rakulpreetsingh.adapters.PageTab;
import com.telriza.rakulpreetsingh.filmography.FilmsCategoryPageFragment;

import java.util.ArrayList;
import java.util.List;

public class FilmsCategoryAdapter extends FragmentStatePagerAdapter {

    /**
     * Replaced by the constructor's list; its size is the page count, and each entry feeds one
     * page.
     */
    List<PageTab> tabList = new ArrayList<>();
    List<FilmsCategoryPageFragment> filmsCategoryPageFragmentList = new ArrayList<>();

    public FilmsCategoryAdapter(FragmentManager childFragmentManager, List<PageTab> tabList) {
        super(childFragmentManager);
        this.tabList = tabList;
    }

    @Override
    public Fragment getItem(int position) {
        FilmsCategoryPageFragment filmsCategoryPageFragment =
                FilmsCategoryPageFragment.newInstance(tabList.get(position), position);
        // Fragments are kept at their page position, which getCurrentFragment and setCurrentItem
        // index this list by.
        while (filmsCategoryPageFragmentList.size() <= position) filmsCategoryPageFragmentList.add(null);
        filmsCategoryPageFragmentList.set(position, filmsCategoryPageFragment);
        return filmsCategoryPageFragment;
    }

    /**
     * Returns the fragment getItem last built for this position. It may be null for a position
     * that was skipped, and it throws IndexOutOfBoundsException if getItem has not yet reached
     * that position.
     */
    public Fragment getCurrentFragment(int position) {
        return filmsCategoryPageFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    /**
     * getItem must already have built this position, because this calls loadFragment on the
     * fragment recorded there.
     */
    public void setCurrentItem(int position) {
        filmsCategoryPageFragmentList.get(position).loadFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabList.get(position).getName();
    }


}
