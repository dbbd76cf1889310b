/*
 * Shows one page of the pager: a two-column staggered grid of gallery items for one tab of one
 * album, loaded from the server in pages. newInstance puts the tab, the album and the position
 * into the arguments, and appends each fragment to a static list that the host uses to load the
 * selected page. onCreate builds the request object once. Each makeServerCall then sets the page
 * number and sends the request, and onNext appends the items and stores the next page number. The
 * scroll listener asks for more items when the end of the grid is reached. A failed request shows
 * a retry dialog at once if the page is visible, and otherwise the next time it becomes visible.
 */
package com.telriza.rakulpreetsingh.photos;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telriza.rakulpreetsingh.MainActivity;
import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.adapters.PageTab;
import com.telriza.rakulpreetsingh.customs.CustomStaggeredGridLayoutManager;
import com.telriza.rakulpreetsingh.network.CreateService;
import com.telriza.rakulpreetsingh.network.DefaultObject;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DetailPageFragment extends Fragment{

    Activity activity;
    PageTab pageTab;
    RecyclerView recyclerView;
    DetailTabFragmentAdapter detailTabFragmentAdapter;
    CustomStaggeredGridLayoutManager gridLayoutManager;
    /**
     * Set to true when a request starts and back to false in onNext or onError. While it is true,
     * the scroll listener and setUserVisibleHint start no new request.
     */
    boolean isLoading = false;
    /**
     * The pager position of this page; only position 0 loads in onCreateView.
     */
    int page;
    /**
     * The page number sent with the next request, where 0 means the first page. After each
     * response it takes the server's returned page, and only a value above 0 lets scrolling load
     * more.
     */
    int loadmore_page = 0;
    RelativeLayout loadmore_progress_layout;
    RelativeLayout no_result;
    ProgressBar main_progress;
    List<GalleryList> galleryList = new ArrayList<>();
    CreateService createService = ServiceGenerator.getClient().create(CreateService.class);
    /**
     * The action of the last failed request, replayed when the page becomes visible again.
     */
    private String retryAction;
    DefaultObject defaultObject;
    GalleryList album ;
    DetailPageFragmentListener detailPageFragmentListener;
    private boolean isError = false;
    /**
     * Makes loadFragment send its first request only once, although both onCreateView (for page 0)
     * and the host's onPageSelected can call it.
     */
    boolean isFragmentLoaded;
    AlertDialog errorDialog;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Shared by all instances. newInstance fills it in creation order, DetailFragment reads it by
     * pager position, and onDestroyView empties it.
     */
    public static List<DetailPageFragment> listFragment = new ArrayList<>();

    public static DetailPageFragment newInstance(PageTab item
        ,GalleryList album, int page){
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putSerializable("album", album);
        args.putInt("page", page);
        DetailPageFragment fragment = new DetailPageFragment();
        fragment.setArguments(args);
        listFragment.add(fragment);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        page = bundle.getInt("page");
        pageTab = (PageTab) bundle.getSerializable("item");
        activity = getActivity();
        album = (GalleryList) bundle.getSerializable("album");
        // The host activity must implement DetailPageFragmentListener, or this cast throws
        // ClassCastException.
        detailPageFragmentListener = (DetailPageFragmentListener) activity ;
        defaultObject = new DefaultObject(activity);
        defaultObject.setAction("detail_page");
        // The tab name and album id go with every request from this page. Since defaultObject is
        // reused, only the page number changes between calls.
        defaultObject.setType(pageTab.getName());
        defaultObject.setAid(album.getAid());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photos_main_fragment_page, container, false);

        no_result = rootView.findViewById(R.id.no_result);
        main_progress = rootView.findViewById(R.id.main_progress);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is switched off; the layout stays but never starts a refresh.
        swipeRefreshLayout.setEnabled(false);

        loadmore_progress_layout = rootView.findViewById(R.id.loadmore_progress_layout);

        detailTabFragmentAdapter = new DetailTabFragmentAdapter(getActivity(),galleryList);
        detailTabFragmentAdapter.setOnItemClickListener(new DetailTabFragmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GalleryList galleryItem) {
                detailPageFragmentListener.onItemClickDetailPageFragment(galleryItem);
            }
        });

        gridLayoutManager = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(gridLayoutManager);
        // Passing true removes and recycles any existing item views when the adapter is attached.
        recyclerView.swapAdapter(detailTabFragmentAdapter, true);

        initGridScroll();

        if(page  == 0){
            // Only the first page loads right away; the others load when selected
            loadFragment();
        }
        return rootView;
    }

    /**
     * set user visible hint. This is automatically called every time fragment becomes visible/disappears
     *
     */

    private boolean isVisible;
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        this.isVisible = isVisible;

        if(isVisible && isError && !isLoading){
            retry(retryAction);
        }

        // The host must be MainActivity; the visible page's tab name is passed so the activity can
        // choose its ad.
        if(getActivity()!=null && pageTab!=null && isVisible) {
            ((MainActivity) getActivity()).toggleAd(pageTab.getName());
        }
    }


    /**
     * Load the fragment's content once
     */

    public void loadFragment(){
        if(!isFragmentLoaded) {
            isFragmentLoaded = true;
            // The first load uses "rest", which updateList appends like "add", since only "reset"
            // clears the list.
            makeServerCall("rest");
        }
    }

    /**
     * Make server call
     * @param action
     */

    private Subscription subscription;
    public void makeServerCall(final String action){
        // Set before the request so the scroll listener cannot send a second one while this one
        // runs.
        isLoading = true;
        defaultObject.setPage(loadmore_page);
        // Only the latest subscription is kept, so that onDestroyView can cancel it.
        subscription =  createService.getList(defaultObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GalleryListResponse>() {
                    @Override
                    public void onCompleted() {

                    }




                    @Override
                    public void onError(Throwable e) {

                        // Saves the action so setUserVisibleHint can replay it later.
                        retryAction = action;
                        isLoading = false;
                        isError = true;

                        // A hidden page stays silent, and its dialog waits until the page becomes
                        // visible.
                        if(isVisible) {
                            retry(action);
                        }
                    }

                    @Override
                    public void onNext(GalleryListResponse response) {
                        isError = false;
                        isLoading = false;
                        GalleryListResponse galleryListResponse = response.getResult();
                        List<GalleryList> list = galleryListResponse.getList();
                        // Items are added before loadmore_page changes, so the checks below still
                        // describe the request that just finished. For example, the first request
                        // (page 0) hides main_progress; if the server then returns 2, the next
                        // scroll sends page 2 and its reply hides the footer progress.
                        updateList(list, action);

                        //if loadmore_page is 0, that means, you are loading first page, so toggle progress values
                        if(loadmore_page <= 0) {
                            progress(main_progress, View.GONE);
                        }

                        //if loadmore_page > 0, that means, you are fetching additional data, so toggle progress values
                        if(loadmore_page > 0) {
                            progress(loadmore_progress_layout, View.GONE);
                        }

                        // If the server returns 0 or less, scrolling loads no more, because the
                        // scroll listener requires a value above 0.
                        loadmore_page = galleryListResponse.getPage();

                    }
                });
    }

    /**
     * Toggle progressbars
     */

    public void progress(View view, int toggle){
        if(view!=null){
            view.setVisibility(toggle);
        }
    }

    /**
     * Update adapter list, depending upon action, edit, reset , etc
     * @param listData
     * @param action
     */

    public void updateList(List<GalleryList> listData, String action){

        // Only "reset" clears the list. An empty result shows no_result only when nothing has
        // loaded yet; an empty later page changes nothing.
        if(listData!=null && listData.size()>0){
            if(action.equals("reset")){
                // galleryList is the adapter's own item list, so clearing it here empties the grid
                // before addItems fills it again.
                galleryList.clear();
            }
            detailTabFragmentAdapter.addItems(listData);
        }else{
            if(galleryList!=null && galleryList.size()<=0) {
                if( no_result!= null) {
                    no_result.setVisibility(View.VISIBLE);
                }
            }

        }
    }


    /**
     * Loadmore
     */

    public void loadMore(){
        // This footer progress is hidden in onNext, because loadmore_page is above 0 for any call
        // made from here.
        loadmore_progress_layout.setVisibility(View.VISIBLE);
        makeServerCall("add");
    }

    /**
     * Load more after scolled
     */

    public void initGridScroll(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int visibleItemCount;
            int totalItemCount;
            int pastVisiblesItems;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    // The method returns one position per column; [0] is the first visible item in
                    // the first column.
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPositions(null)[0];

                    // For example, with 20 items, the first visible at 14 and 6 on screen, 14 + 6
                    // >= 20 starts a load, as long as none is running and a next page exists.
                    if (!isLoading && loadmore_page > 0
                            && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Same dialog logic as the host fragment: the dialog is built once, and its Retry button keeps
     * the action from the first failure.
     */
    public void retry(final String action){
        if(getActivity()!=null) {
            if (errorDialog == null) {
                errorDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("Slow/Bad Internet Connection")
                        .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                errorDialog.dismiss();
                                makeServerCall(action);
                            }
                        }).setCancelable(true).show();
            }

            if(!errorDialog.isShowing()){
                errorDialog.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //clean the list or else will add on next time created
        listFragment.clear();
        if(subscription!=null) {
            // Cancelling stops a late response from touching views that no longer exist.
            subscription.unsubscribe();
        }
        if(getActivity()!=null && pageTab!=null) {
            ((MainActivity) getActivity()).toggleAd("default");
        }
    }

    /**
     * Must be implemented by the host activity; it receives the gallery item tapped in this page's
     * grid.
     */
    public interface DetailPageFragmentListener{
         void onItemClickDetailPageFragment(GalleryList item);
    }

}
