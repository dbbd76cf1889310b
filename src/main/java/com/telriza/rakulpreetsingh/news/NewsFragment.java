/*
 * Shows news items fetched from the server and opens a tapped item's link in a browser, showing an
 * interstitial ad first when one exists. onCreate prepares the request body once. onCreateView
 * wires the RecyclerView to an adapter that shares newsList, then calls loadFragment. Each reply
 * is appended to newsList on the main thread before the adapter redraws. A failed request instead
 * opens a retry dialog whose button calls loadFragment again.
 */
package com.telriza.rakulpreetsingh.news;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import com.telriza.rakulpreetsingh.MainActivity;
import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.ads.InterstitialAds;
import com.telriza.rakulpreetsingh.network.CreateService;
import com.telriza.rakulpreetsingh.network.DefaultObject;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {

    Activity activity;
    DefaultObject defaultObject;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    RelativeLayout progress_layout;
    /**
     * The adapter holds this same list object, so adding here and notifying is how rows appear.
     * Nothing here clears it, so each reply adds to what is already shown.
     */
    private List<NewsListModel> newsList = new ArrayList<>();


    private AlertDialog errorDialog;
    private InterstitialAds interstitialAds;
    /**
     * Sent as the request's page number. Nothing in this class changes it, so every request,
     * retries included, uses 0.
     */
    private int page = 0;
    private Subscription subscription;
    private CreateService createService = ServiceGenerator.getClient().create(CreateService.class);
    NewsPageFragmentAdapter newsPageFragmentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // Built once per fragment and reused by every loadFragment call; aid and action select
        // what the server returns.
        defaultObject = new DefaultObject(activity);
        defaultObject.setAid("1315");
        defaultObject.setAction("get_news");
        interstitialAds = MainActivity.getInterstitialInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.news_main_fragment, container, false);
        progress_layout = view.findViewById(R.id.progress_layout);
        recyclerView = view.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(activity);
        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(activity,
                linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(horizontalDecoration);

        newsPageFragmentAdapter = new NewsPageFragmentAdapter(newsList);
        newsPageFragmentAdapter.setListener(new NewsPageFragmentAdapter.Listener() {
            @Override
            public void onClick(NewsListModel news) {
                // Null when MainActivity.getInterstitialInstance returned none; the link opens
                // either way.
                if (interstitialAds != null) {
                    interstitialAds.show();
                }
                Uri webaddress = Uri.parse(news.getLink());
                Intent gotoweb = new Intent(Intent.ACTION_VIEW, webaddress);
                startActivity(gotoweb);
            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(newsPageFragmentAdapter);

        loadFragment();


        return view;
    }

    public void loadFragment() {
        defaultObject.setPage(page);
        // The request runs on an io thread, and its result is delivered on the main thread, where
        // the list and views may be touched.
        subscription = createService.getNews(defaultObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("testdi", String.valueOf(e.getLocalizedMessage()));
                        retry();

                    }

                    @Override
                    public void onNext(NewsResponse newsResponses) {
                        // The progress layout is hidden only after a successful reply; on error it
                        // stays visible behind the dialog.
                        newsList.addAll(newsResponses.getResult().getList());
                        newsPageFragmentAdapter.notifyDataSetChanged();
                        progress(progress_layout,View.GONE);
                    }
                });
    }

    /**
     * Does nothing when layout is null, so a layout without the progress view does not crash this
     * call.
     */
    public void progress(View layout, int visibility) {
        if (layout != null) {
            layout.setVisibility(visibility);
        }
    }

    /**
     * Skipped once the fragment has no activity, since the dialog needs one. The dialog is built
     * and shown on the first failure, then reused, and later failures show it only if it is not
     * already on screen, so dialogs never stack. Because it is cancelable, dismissing it without
     * Retry makes no new request.
     */
    public void retry() {
        if (getActivity() != null) {
            if (errorDialog == null) {
                errorDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("Slow/Bad Internet Connection")
                        .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                errorDialog.dismiss();

                                loadFragment();
                            }
                        })
                        .setCancelable(true)
                        .show();
            }

            if (!errorDialog.isShowing()) {
                errorDialog.show();
            }

        }
    }

    @Override
    public void onDestroyView() {
        // The pending request ends with the views it would fill; the next view asks again.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroyView();
    }

}
