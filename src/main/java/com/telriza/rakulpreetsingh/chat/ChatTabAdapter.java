/*
 * A pager adapter that builds one fragment per tab model. The tab named "Users" gets a
 * ChatPageFragmentUSers and every other tab a ChatPageFragment, each given its model and position.
 * Created fragments are recorded by position for getCurrentFragment, while titles and count come
 * from the tab list.
 */
package com.telriza.rakulpreetsingh.chat;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatTabAdapter extends FragmentStatePagerAdapter {
    private List<ChatTabModel> tabList = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Holds only the fragment most recently created by getItem.
     */
    private Fragment fragment;

    public ChatTabAdapter(FragmentManager fm, List<ChatTabModel> tabList) {
        super(fm);
        this.tabList = tabList;
    }

    @Override
    public Fragment getItem(int position) {
        switch (tabList.get(position).getName()) {
            case "Users":
                fragment = ChatPageFragmentUSers.newInstance(tabList.get(position), position);
                break;

            default:
                fragment = ChatPageFragment.newInstance(tabList.get(position), position);
                break;
        }

        // Each fragment is kept at its position; getCurrentFragment reads from this list.
        while (fragmentList.size() <= position) fragmentList.add(null);
        // Example: if getItem(2) is the first call, the loop adds three nulls and slot 2 is then
        // replaced. Positions never built stay null, and getCurrentFragment throws for positions
        // past the list's end.
        fragmentList.set(position, fragment);

        return fragment;
    }

    public Fragment getCurrentFragment(int position) {
        return fragmentList.get(position);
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
