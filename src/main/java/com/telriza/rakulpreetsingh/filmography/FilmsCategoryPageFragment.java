/*
 * Shows one filmography category as a row of subcategory tabs over a pager of
 * FilmsSubcategoryPageFragment pages. newInstance stores the category in the arguments and
 * onCreate reads it back. onCreateView then wires the adapter, pager and tabs to the shared
 * subCategoryList. Nothing is fetched until the parent calls loadFragment, and the reply refills
 * subCategoryList through updateTabs. Selecting a tab asks that subcategory page to load its own
 * films, a failure opens a reusable retry dialog, and onDestroy drops a pending request.
 */
package com.telriza.rakulpreetsingh.filmography;

import android.app.Activity;
import android.app.Fragment;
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
import com.telriza.rakulpreetsingh.adapters.filmography.FilmsSubcategoryAdapter;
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

public class FilmsCategoryPageFragment extends Fragment {
    /**
     * Guards loadFragment so the subcategory request goes out at most once for this instance. The
     * retry dialog calls makeServerCall directly and leaves this flag alone.
     */
    boolean isFragmentLoaded = false;
    PageTab category;
    Activity activity;
    GalleryList album;
    ViewPager viewPager;
    TabLayout tabLayout;
    FilmsSubcategoryAdapter filmsSubcategoryAdapter;
    RelativeLayout progress_layout;
    private AlertDialog errorDialog;
    /**
     * The adapter gets this same list in onCreateView, so updateTabs changes it in place rather
     * than replacing it.
     */
    List<PageTab> subCategoryList = new ArrayList<>();
    private Subscription subscription;
    private CreateService createService = ServiceGenerator.getClient().create(CreateService.class);


    /**
     * The category travels in the arguments bundle under "category", so onCreate can read it back,
     * also when the platform recreates the fragment. position is not stored.
     */
    public static FilmsCategoryPageFragment newInstance(PageTab category, int position) {
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        FilmsCategoryPageFragment fragment = new FilmsCategoryPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.films_subcategory_fragment, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        progress_layout = view.findViewById(R.id.progress_layout);
        // category is already set here because onCreate runs before onCreateView.
        filmsSubcategoryAdapter = new FilmsSubcategoryAdapter(getChildFragmentManager(), subCategoryList, category);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The cast requires every adapter page to be a FilmsSubcategoryPageFragment, or it
            // throws ClassCastException. That page's own flag keeps a reselected tab from sending
            // a second request.
            @Override
            public void onPageSelected(int position) {
                ((FilmsSubcategoryPageFragment) filmsSubcategoryAdapter.getCurrentFragment(position)).loadFragment();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(filmsSubcategoryAdapter);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = (PageTab) getArguments().getSerializable("category");
        activity = getActivity();
        album = new GalleryList();
        album.setName("Jane Doe");
        album.setAid("1315");
        setHasOptionsMenu(true);
    }


    public void loadFragment() {
        // The flag is set before the request, so a second call while the first is still pending
        // sends nothing.
        if (!isFragmentLoaded) {
            isFragmentLoaded = true;
            makeServerCall();
        }

    }

    public void makeServerCall() {
        // The request carries the action, the album aid fixed in onCreate and the category name,
        // and it is answered with the subcategory tabs.
        DefaultObject defaultObject = new DefaultObject(activity);
        defaultObject.setAction("filmography_subcategory");
        defaultObject.setAid(album.getAid());
        defaultObject.setCategory(category.getName());
        Observable<PageTabResponse> call = createService.getFilmographyMainTabs(defaultObject);
        // The network call runs on a new thread and the callbacks run on the main thread, so
        // onNext and onError can touch views and show the dialog.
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
                        // The progress layout is hidden only on a reply. On an error it stays
                        // visible behind the dialog.
                        progress(progress_layout, View.GONE);
                    }
                });
    }

    public void progress(View view, int value) {
        if (view != null) {
            view.setVisibility(value);
        }
    }

    /**
     * The dialog is built once and kept, and a later failure shows the same dialog again only if
     * it is not already showing, so one fragment holds one dialog. Nothing is shown once the
     * fragment has no activity.
     */
    public void retry() {
        if (getActivity() != null) {
            // Builder.show() creates and shows the dialog in one step, so the isShowing check
            // below is skipped on the first failure.
            if (errorDialog == null)
                errorDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("Slow/Bad Internet Connection")
                        .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry dismisses the dialog and sends a fresh request, which
                                // replaces subscription.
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
        // A null list leaves the current tabs as they are, and an empty list clears them.
        if (multiTabs != null) {
            subCategoryList.clear();
            subCategoryList.addAll(multiTabs);
            filmsSubcategoryAdapter.notifyDataSetChanged();
            // A limit equal to the tab count keeps every subcategory page's view alive while tabs
            // change. For example, 5 tabs give a limit of 5 on each side.
            viewPager.setOffscreenPageLimit(subCategoryList.size());
            filmsSubcategoryAdapter.setCurrentItem(0);

        }

    }

    public void onDestroy() {
        // A request still pending when the page goes is dropped with it.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }


}
