/*
 * Shows one album's gallery items in a two-column staggered grid and loads them from the server
 * page by page. createInstance puts the album into the arguments, onCreate turns it into a
 * DefaultObject request, and onCreateView wires the adapter, the layout manager and the scroll
 * listener before asking for page 0 in "reset" mode. Each makeServerCall runs getList on an IO
 * thread and handles the result on the main thread. The page number in each response decides what
 * loadMore asks for next. A failure opens a retry dialog. The host activity must implement
 * GalleryViewFragmentListener, which receives item clicks.
 */
package com.telriza.rakulpreetsingh.photos;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telriza.rakulpreetsingh.R;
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

public class GalleryViewFragment extends Fragment{
    RecyclerView recyclerView;
    DetailTabFragmentAdapter detailTabFragmentAdapter;
    /**
     * Handed to the adapter when it is built; a "reset" response clears it before new items are
     * added.
     */
    List<GalleryList> galleryList=new ArrayList<>();
    CustomStaggeredGridLayoutManager gridLayoutManager;
    private Subscription subscription;
    ProgressBar main_progress;
    RelativeLayout loadmore_progress_layout;
    AlertDialog errorDialog;
    Activity activity;
    GalleryViewFragmentListener galleryViewFragmentListener;
    /**
     * Built once per fragment when its fields are initialised, from the shared ServiceGenerator
     * client.
     */
    CreateService createService = ServiceGenerator.getClient().create(CreateService.class);
    /**
     * Set true when a request starts and false only in onNext, so after an error scrolling starts
     * no new page until a retry succeeds.
     */
    boolean isLoading=false;
    /**
     * Holds the page the server returned last; the scroll listener loads more only while it is
     * above 0.
     */
    int loadmore_page=0;
    DefaultObject defaultObject;
    GalleryList album;

    Toolbar toolBar;

    /**
     * The album travels as a Serializable argument under "item", which onCreate reads back.
     */
    public static GalleryViewFragment createInstance(GalleryList album) {

        GalleryViewFragment galleryViewFragment = new GalleryViewFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("item", album);
        galleryViewFragment.setArguments(bundle);

        return galleryViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // Throws if the fragment was made without createInstance, because the arguments would then
        // be null.
        album = (GalleryList) getArguments().getSerializable("item");
        // A host activity that does not implement GalleryViewFragmentListener fails here with a
        // ClassCastException.
        galleryViewFragmentListener = (GalleryViewFragmentListener) getActivity();
        setHasOptionsMenu(true);

        // One request object is reused for every call; only its page changes, in loadFragment and
        // loadMore.
        defaultObject=new DefaultObject(activity);
        defaultObject.setTitle(album.getTitle());
        defaultObject.setAction("detail_page");
        defaultObject.setAid(album.getAid());
        defaultObject.setType("gallery_view");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photos_gallery_view_activity, container, false);

        main_progress=  view.findViewById(R.id.main_progress);
        recyclerView = view.findViewById(R.id.recyclerView);
        loadmore_progress_layout = view.findViewById(R.id.loadmore_progress_layout);

        detailTabFragmentAdapter=new DetailTabFragmentAdapter(activity, galleryList);
        detailTabFragmentAdapter.setOnItemClickListener(new DetailTabFragmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GalleryList item) {
                galleryViewFragmentListener.onItemClickGalleryViewFragment(item);
            }
        });
        gridLayoutManager = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Passing true drops any views held for an earlier adapter.
        recyclerView.swapAdapter(detailTabFragmentAdapter,true);

        initGridScroll();

        // The request is sent on every view creation, so returning to the fragment reloads from
        // page 0.
        loadFragment();

        toolBar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
        toolBar.setTitle(album.getTitle());
        toolBar.setTitleTextColor(getResources().getColor(android.R.color.white));

        return view;
    }

    /**
     * Shows the bottom spinner and asks for the page the last response named, appending rather
     * than replacing.
     */
    public void loadMore() {
        loadmore_progress_layout.setVisibility(View.VISIBLE);
        defaultObject.setPage(loadmore_page);
        makeServerCall("add");
    }

    public void loadFragment(){
        defaultObject.setPage(0);
        makeServerCall("reset");
    }

    public void makeServerCall(final String action) {
        isLoading=true;
        // Each call replaces the stored subscription, so onDestroyView cancels only the latest
        // request.
        subscription = createService.getList(defaultObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Subscriber<GalleryListResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        retry(action);
                    }

                    @Override
                    public void onNext(GalleryListResponse galleryListResponse) {
                        // The payload is nested: the list and the next page sit under getResult().
                        GalleryListResponse result = galleryListResponse.getResult();
                        isLoading=false;
                        main_progress.setVisibility(View.GONE);
                        // For example, a response carrying page 3 makes the next loadMore request
                        // page 3, and a response carrying 0 stops further paging.
                        loadmore_page=result.getPage();
                        updateList(result.getList(), action);
                        loadmore_progress_layout.setVisibility(View.GONE);
                    }
                });
    }

    public void updateList(List<GalleryList> items,String action){
        // A null or empty page changes nothing, so a reset that returns no items keeps the items
        // already shown.
        if(items!=null && items.size()>0){
            if(action.equals("reset")){galleryList.clear();}

            detailTabFragmentAdapter.addItems(items);
        }
    }

    public void retry(final String action){
        // Nothing is shown once the fragment is detached, since there is no activity to host the
        // dialog.
        if ( getActivity() != null ) {
            // The dialog is built once and shown again on later failures; the Retry button repeats
            // the request.
            if(errorDialog==null) {
                errorDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("Slow/Bad Internet Connection")
                        .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                errorDialog.dismiss();
                                makeServerCall(action);
                            }
                        }).setCancelable(true).show();
            }
            if(!errorDialog.isShowing()){errorDialog.show();}
        }
    }

    public void initGridScroll(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            int visibleItemCount, totalItemCount, pastVisiblesItems;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (positive dy) can trigger paging.
                if (dy > 0){
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    // Passing null lets the layout manager allocate the array; index 0 is the
                    // first visible item in the first column.
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPositions(null)[0];
                    // Example: 6 children on screen, the first visible at position 14 and 20 items
                    // in total gives 6 + 14 = 20 >= 20, so the next page loads.
                    if(!isLoading && loadmore_page>0 && (visibleItemCount + pastVisiblesItems) >= totalItemCount){
                        loadMore();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the request stops onNext from touching the progress views after they are
        // gone.
        if(subscription!=null){subscription.unsubscribe();}
    }

    public interface GalleryViewFragmentListener {
        void onItemClickGalleryViewFragment(GalleryList item);
    }

}
