/*
 * Lists the films of one subcategory vertically. newInstance stores the category and subcategory
 * tabs in the arguments, and onCreate reads them back. onCreateView sets up a RecyclerView whose
 * adapter shares filmoGraphyFilmsList. The parent calls loadFragment when this tab is selected,
 * and the reply's films are appended to that list before the adapter is notified. A failure opens
 * a reusable retry dialog, and onDestroy drops a pending request.
 */
package com.telriza.rakulpreetsingh.filmography;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.adapters.PageTab;
import com.telriza.rakulpreetsingh.adapters.filmography.FilmsListAdapter;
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

public class FilmsSubcategoryPageFragment extends Fragment {
    /**
     * Guards loadFragment so the films request goes out at most once for this instance. The retry
     * dialog bypasses it by calling makeServerCall directly.
     */
    boolean isFragmentLoaded = false;
    PageTab category, subcategory;
    Activity activity;
    GalleryList album;
    RecyclerView recyclerView;
    RelativeLayout progress_layout;
    private AlertDialog errorDialog;
    FilmsListAdapter filmsListAdapter;
    /**
     * The adapter gets this same list in onCreateView, so appending to it here and notifying the
     * adapter shows the new rows.
     */
    List<FilmoGraphyFilms> filmoGraphyFilmsList = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    private Subscription subscription;
    private CreateService createService = ServiceGenerator.getClient().create(CreateService.class);


    /**
     * Both tabs are stored under the "category" and "subcategory" keys that onCreate reads back.
     * position is not stored.
     */
    public static FilmsSubcategoryPageFragment newInstance(PageTab category, PageTab subcategory, int position) {
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        args.putSerializable("subcategory", subcategory);
        FilmsSubcategoryPageFragment fragment = new FilmsSubcategoryPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.films_films_fragment, container, false);
        progress_layout = view.findViewById(R.id.progress_layout);
        recyclerView = view.findViewById(R.id.recyclerView);
        // activity is already set here because onCreate runs before onCreateView.
        linearLayoutManager = new LinearLayoutManager(activity);
        // The divider follows the layout manager's orientation, vertical by default, so a line
        // falls between each pair of rows.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(activity, linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(mDividerItemDecoration);
        filmsListAdapter = new FilmsListAdapter(filmoGraphyFilmsList);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(filmsListAdapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        category = (PageTab) bundle.getSerializable("category");
        subcategory = (PageTab) bundle.getSerializable("subcategory");
        activity = getActivity();
        album = new GalleryList();
        album.setName("Jane Doe");
        album.setAid("1315");
        setHasOptionsMenu(true);
    }


    public void loadFragment() {
        // The flag is set before the request, so reselecting the tab while the first request is
        // pending sends nothing.
        if (!isFragmentLoaded) {
            isFragmentLoaded = true;
            makeServerCall();
        }

    }

    public void makeServerCall() {
        // The request names the action, the fixed album aid, and both the category and subcategory
        // names, which together select the films list.
        DefaultObject defaultObject = new DefaultObject(activity);
        defaultObject.setAction("filmography_films");
        defaultObject.setAid(album.getAid());
        defaultObject.setCategory(category.getName());
        defaultObject.setSubcategory(subcategory.getName());
        Observable<FilmsListResponse> call = createService.getFilmographyFilmsList(defaultObject);
        // The network call runs on a new thread and the callbacks run on the main thread, so the
        // adapter and progress view are touched on the UI thread.
        subscription = call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FilmsListResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("testdi", String.valueOf(e.getLocalizedMessage()));
                        retry();
                    }

                    @Override
                    public void onNext(FilmsListResponse response) {
                        // The films come from the nested result object, not the outer response.
                        List<FilmoGraphyFilms> filmoGraphyFilms = response.getResult().getFilms();

                        // A null or empty list adds nothing. The progress layout is still hidden
                        // below, which leaves an empty list on screen.
                        if (filmoGraphyFilms != null && filmoGraphyFilms.size() > 0) {
                            // New films are appended, not swapped in, so rows already in the list
                            // stay ahead of them.
                            filmoGraphyFilmsList.addAll(filmoGraphyFilms);
                            filmsListAdapter.notifyDataSetChanged();
                        }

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
     * The dialog is built once and shown again only when not already showing, so repeated failures
     * leave one dialog. Without an activity nothing is shown.
     */
    public void retry() {
        if (getActivity() != null) {
            if (errorDialog == null)
                errorDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("Slow/Bad Internet Connection")
                        .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry dismisses the dialog and sends a fresh request, replacing
                                // subscription.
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


    public void onDestroy() {
        // A request still pending when the page goes is dropped with it.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }


}
