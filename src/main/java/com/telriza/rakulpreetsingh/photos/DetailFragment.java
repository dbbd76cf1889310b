/*
 * Hosts a tabbed photo screen in which a ViewPager, bound to a TabLayout, shows one page per tab.
 * The tab list comes from a JSON copy in shared preferences or, if none is stored, from a server
 * request. That request runs through RxJava on an IO thread and delivers its result on the main
 * thread, which also caches the list for next time. Both paths end in updateTabs, which appends to
 * the list the pager adapter already holds, so a notifyDataSetChanged is enough for new pages to
 * appear. Page content loads lazily: when a page is selected, its fragment is found by position in
 * DetailPageFragment's static list and asked to load.
 */
package com.telriza.rakulpreetsingh.photos;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.adapters.PageTab;
import com.telriza.rakulpreetsingh.adapters.PageTabResponse;
import com.telriza.rakulpreetsingh.network.CreateService;
import com.telriza.rakulpreetsingh.network.DefaultObject;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DetailFragment extends Fragment {


    Activity activity;
    /**
     * Built once per fragment from the shared client; used only for the tab request in
     * makeServerCall.
     */
    CreateService createService = ServiceGenerator.getClient().create(CreateService.class);
    TabLayout tabLayout;
    ViewPager pager;
    Toolbar toolBar;
    TextView toolbarText;
    MySharedPreferences mySharedPreferences;
    String detail_tabs;
    /**
     * The pager adapter receives this same list object in onCreateView, so adding tabs here
     * changes what the pager shows; updateTabs only appends and never clears it.
     */
    List<PageTab> tabListItemList = new ArrayList<>();
    RelativeLayout progress_layout;
    /**
     * Passed through the adapter to every page, which sends its id with each gallery request.
     */
    GalleryList album = new GalleryList();
    DetailPagerAdapter detailPagerAdapter;
    DetailPageFragment currentFragment;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        mySharedPreferences = MySharedPreferences.getInstance(activity);
        // Fixed album values, set before onCreateView builds the adapter, so every page fragment
        // receives them in its arguments.
        album.setAid("1315");
        album.setName("Rakul Preet Singh");

        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.photos_main, container, false);

        tabLayout = rootView.findViewById(R.id.tab_layout);
        progress_layout = rootView.findViewById(R.id.progress_layout);
        pager = rootView.findViewById(R.id.view_pager);


        // Built over the still-empty tab list, so it reports zero pages until updateTabs fills the
        // list.
        detailPagerAdapter = new DetailPagerAdapter(getChildFragmentManager(), tabListItemList, album);
        // Load the selected page's content when it becomes the current page
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Relies on the static list holding page fragments in position order, as
                    // newInstance appends them when the adapter creates them. A missing index
                    // throws IndexOutOfBoundsException, which the catch only logs, so selecting a
                    // page cannot crash the screen.
                    currentFragment = DetailPageFragment.listFragment.get(position);
                    currentFragment.loadFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(detailPagerAdapter);
        // The tab titles come from the adapter's getPageTitle, and the TabLayout refreshes them
        // when the adapter's data changes.
        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Runs after the pager and the progress view exist, because both the cached path and the
        // network path touch them.
        fetchTabs();

        return rootView;
    }



    /**
     * Make server calls to fetch tabs
     * first check in shared pref and if not found make a server call
     */

    public void fetchTabs() {
        // The same key is written in onNext. A null result means no cached copy yet, which sends
        // control to the network path.
        detail_tabs =  mySharedPreferences.getString("detail_tabs_v1");

        if(detail_tabs!=null) {
            // The TypeToken keeps the generic List<PageTab> type; without it, Gson would produce
            // maps instead of PageTab objects.
            updateTabs(new Gson().fromJson(detail_tabs, new TypeToken<List<PageTab>>(){}.getType()));
        } else{
            makeServerCall("list_main_sections");
        }

    }

    /**
     * Make server call
     */

    public void makeServerCall(final String action) {
        // Shown before the request and hidden only in onNext; the cached path never shows it.
        progress_layout.setVisibility(View.VISIBLE);

        DefaultObject defaultObject =  new DefaultObject(activity);
        // The request action is fixed here. The action parameter is only carried on to retry, so a
        // retried call passes the same argument.
        defaultObject.setAction("detail_photos_tabs");
        Observable<PageTabResponse> observable = createService.getTabItems(defaultObject);
        // The network call runs on an IO thread, and the callbacks run on the main thread so that
        // they can change views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PageTabResponse>() {
                    @Override
                    public void onCompleted() {

                    }



                    @Override
                    public void onError(Throwable e) {
                        // Any failure, from the network or from parsing, opens the retry dialog,
                        // and the progress view stays visible behind it.
                        retry(action);
                    }

                    @Override
                    public void onNext(PageTabResponse data) {
                        List<PageTab> list = data.getResult().getTabs();
                        // Written before updateTabs, so the next fetchTabs finds the list under
                        // this key and skips the network.
                        mySharedPreferences.add("detail_tabs_v1", new Gson().toJson(list),"string");

                        updateTabs(list);
                        progress(progress_layout, View.GONE);
                    }
                });


    }

    /**
     * Toggle progressbars
     */

    public void progress(View view, int toggle) {
        if (view != null) {
            view.setVisibility(toggle);
        }
    }


    /**
     * Update tabs
     */

    public void updateTabs(List<PageTab> tabsList) {
        // A null or empty list is ignored, leaving the pager as it was.
        if (tabsList!=null && tabsList.size()>0) {
            tabListItemList.addAll(tabsList);
            if( detailPagerAdapter!= null){
                detailPagerAdapter.notifyDataSetChanged();
            }
            // Setting the limit to the tab count keeps every page fragment alive; with 5 tabs, all
            // 5 pages are retained while any one is shown.
            pager.setOffscreenPageLimit(tabsList.size());
            pager.setCurrentItem(0);
        }
    }


    /**
     * Retry dialog
     * @param action
     */


    AlertDialog errorDialog;
    /**
     * The dialog is built once and reused. Its Retry button keeps the action from the first call,
     * and nothing happens once the fragment has no activity.
     */
    public void retry(final String action) {
        if (getActivity() != null) {
            if (errorDialog == null) {
                // show() on the builder already displays the dialog, so the isShowing check below
                // does nothing on the first call.
                errorDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("Slow/Bad Internet Connection")
                        .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                errorDialog.dismiss();
                                // Dismissing first keeps the dialog free to be shown again by
                                // retry if this new call fails too.
                                makeServerCall(action);
                            }
                        }).setCancelable(true).show();
            }

            if (!errorDialog.isShowing()) {
                errorDialog.show();
            }
        }

    }

}
