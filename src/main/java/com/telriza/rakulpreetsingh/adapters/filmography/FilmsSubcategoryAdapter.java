/*
 * Supplies the pages for the subcategories of one film category, creating a
 * FilmsSubcategoryPageFragment for each PageTab and passing the parent category along with it.
 * Each created fragment is recorded by page position, so setCurrentItem can ask that page to load.
 * Titles come from each tab's name.
 */
package com.telriza.rakulpreetsingh.adapters.filmography;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.telriza.rakulpreetsingh.adapters.PageTab;
import com.telriza.rakulpreetsingh.filmography.FilmsSubcategoryPageFragment;

import java.util.ArrayList;
import java.util.List;

public class FilmsSubcategoryAdapter extends FragmentStatePagerAdapter {

    List<PageTab> tabList = new ArrayList<>();
    List<FilmsSubcategoryPageFragment> filmsSubcategoryPageFragmentList = new ArrayList<>();
    /**
     * The parent category, passed unchanged to every page fragment together with that page's own
     * tab.
     */
    private PageTab category;

    public FilmsSubcategoryAdapter(FragmentManager childFragmentManager, List<PageTab> tabList,
                                   PageTab category) {

        super(childFragmentManager);
        this.tabList = tabList;
        this.category = category;
    }

    @Override
    public Fragment getItem(int position) {
        FilmsSubcategoryPageFragment filmsSubcategoryPageFragment =
                FilmsSubcategoryPageFragment.newInstance(category, tabList.get(position), position);
        // Kept at its page position, which getCurrentFragment and setCurrentItem read this list by.
        while (filmsSubcategoryPageFragmentList.size() <= position) filmsSubcategoryPageFragmentList.add(null);
        filmsSubcategoryPageFragmentList.set(position, filmsSubcategoryPageFragment);
        return filmsSubcategoryPageFragment;
    }

    /**
     * Returns whatever getItem last stored for this position. That may be null for a skipped
     * position, and this throws if the position has not been reached yet.
     */
    public Fragment getCurrentFragment(int position) {
        return filmsSubcategoryPageFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    /**
     * Calls loadFragment on the recorded page, so getItem must already have built that position or
     * this throws.
     */
    public void setCurrentItem(int position) {
        filmsSubcategoryPageFragmentList.get(position).loadFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabList.get(position).getName();
    }


}
