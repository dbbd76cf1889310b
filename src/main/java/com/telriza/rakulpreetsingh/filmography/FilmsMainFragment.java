/*
 * Shows the top filmography screen, fetching category tabs and showing each as a
 * FilmsCategoryPageFragment in a pager under a tab bar. onCreate fixes the album. onCreateView
 * wires the adapter, pager and tabs to the shared categoryList and requests the tabs straight
 * away, so each new view asks again. The reply goes through updateTabs into categoryList, and
 * selecting a tab tells that category page to load its subcategories. A failure opens a reusable
 * retry dialog.
 */
package com.telriza.rakulpreetsingh.filmography;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.adapters.PageTab;
import com.telriza.rakulpreetsingh.adapters.PageTabResponse;
import com.telriza.rakulpreetsingh.adapters.filmography.FilmsCategoryAdapter;
import com.telriza.rakulpreetsingh.customs.NonSwipeableViewPager;
import com.telriza.rakulpreetsingh.photos.GalleryList;
import com.telriza.rakulpreetsingh.network.CreateService;
import com.telriza.rakulpreetsingh.network.DefaultObject;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FilmsMainFragment extends Fragment {
    GalleryList album;
    Context activity;
    RelativeLayout  progress_layout;
    private AlertDialog errorDialog;
    NonSwipeableViewPager viewPager;
    TabLayout tabLayout;
    FilmsCategoryAdapter filmsCategoryAdapter;
    /**
     * The adapter is given this same list, so updateTabs refills it in place and the adapter sees
     * the new tabs after notifyDataSetChanged.
     */
    List<PageTab> categoryList = new ArrayList<>();
    private Subscription subscription;

    private CreateService createService = ServiceGenerator.getClient().create(CreateService.class);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured here and later used to build the request object in
        // makeServerCall.
        activity = getActivity();
        album = new GalleryList();
        album.setName("Jane Doe");
        album.setAid("1315");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.films_main_fragment, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(false);
        progress_layout = view.findViewById(R.id.progress_layout);
        // Category pages live inside this fragment, so they use its child fragment manager, as each
        // category page does for its subcategories.
        filmsCategoryAdapter = new FilmsCategoryAdapter(getChildFragmentManager(), categoryList);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The cast requires every adapter page to be a FilmsCategoryPageFragment. A category
            // page's own once-only flag keeps a return to its tab from sending a second request.
            @Override
            public void onPageSelected(int position) {
                ((FilmsCategoryPageFragment) filmsCategoryAdapter.getCurrentFragment(position)).loadFragment();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(filmsCategoryAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The request starts only after the adapter, pager and tabs are set, because the reply
        // writes into them.
        loadFragment();
        return view;
    }

    /**
     * There is no once-only flag here, unlike the page fragments, so every call sends a new
     * request.
     */
    public void loadFragment() {
        makeServerCall();

    }

    public void makeServerCall() {
        DefaultObject defaultObject = new DefaultObject(activity);
        // No category is set, so the action alone asks for the top-level tabs. It uses the same
        // service method that category pages use for their subcategories.
        defaultObject.setAction("filmography_main");
        defaultObject.setAid(album.getAid());
        Observable<PageTabResponse> call = createService.getFilmographyMainTabs(defaultObject);
        // The network call runs on a new thread and the callbacks run on the main thread, so
        // updateTabs and retry can touch views and show the dialog.
        subscription = call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PageTabResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("testdi", String.valueOf(e.getLocalizedMessage()));
                        retry();
                    }

                    @Override
                    public void onNext(PageTabResponse response) {
                        List<PageTab> categoryList = response.getResult().getTabs();

                        updateTabs(categoryList);
                        progress(progress_layout,View.GONE);
                    }
                });
    }

    public void progress(View view, int value) {
        if (view != null) {
            view.setVisibility(value);
        }
    }

    /**
     * The dialog is built once and reused, and it is shown again only when not already showing, so
     * repeated failures leave one dialog. Without an activity nothing is shown.
     */
    public void retry() {
        if (getActivity() != null) {
            if (errorDialog == null)
                errorDialog =  new AlertDialog.Builder(getActivity())
                        .setMessage("Slow/Bad Internet Connection")
                        .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry dismisses the dialog and sends a fresh request, whose
                                // subscription replaces the old one.
                                errorDialog.dismiss();
                                makeServerCall();
                            }
                        })
                        .setCancelable(true)
                        .show();
            if (!errorDialog.isShowing())
                errorDialog.show();
        }
    }




    public void updateTabs(List<PageTab> multiTabs) {
        // The progress layout is hidden before the check, so a null or empty reply still removes
        // it while keeping the previous tabs.
        progress_layout.setVisibility(View.GONE);
        if (multiTabs != null && multiTabs.size() > 0) {
            categoryList.clear();
            categoryList.addAll(multiTabs);
            if (filmsCategoryAdapter != null) {
                filmsCategoryAdapter.notifyDataSetChanged();
            }
            // A limit equal to the tab count keeps every category page alive while tabs change.
            // For example, 3 categories give a limit of 3.
            viewPager.setOffscreenPageLimit(categoryList.size());
            filmsCategoryAdapter.setCurrentItem(0);
        }

    }


    @Override
    public void onDestroyView() {
        // The pending request ends with the views it would fill; the next view asks again.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroyView();
    }
}
