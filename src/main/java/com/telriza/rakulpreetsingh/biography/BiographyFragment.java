/*
 * Fetches biography entries from the network service and shows each one as styled text views
 * inside a vertical content layout. onCreate builds a fixed album whose id goes into the request,
 * and onCreateView inflates the layout, installs the toolbar and starts loadFragment. The request
 * runs on an IO thread and delivers its result on the main thread. There, each item's title and
 * body become separate views and the progress layout is hidden. A failed request opens a retry
 * dialog whose button calls loadFragment again, and onDestroyView cancels the pending
 * subscription.
 */
package com.telriza.rakulpreetsingh.biography;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.photos.GalleryList;
import com.telriza.rakulpreetsingh.network.CreateService;
import com.telriza.rakulpreetsingh.network.DefaultObject;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class BiographyFragment extends Fragment {

    LinearLayout content_layout;
    RelativeLayout progress_layout;
    Activity activity;
    GalleryList album;
    Toolbar toolbar;
    private Subscription subscription;
    /**
     * Built once per fragment instance from the shared client, and every load, retries included,
     * reuses it.
     */
    private CreateService createService = ServiceGenerator.getClient().create(CreateService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because the response callback later inflates item views through this activity.
        activity = getActivity();
        album = new GalleryList();
        album.setName("Rakul Preet Singh");
        // The id is the only album value the request carries.
        album.setAid("1315");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.biography_fragment, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        content_layout = view.findViewById(R.id.content_layout);
        progress_layout = view.findViewById(R.id.progress_layout);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("Biography");

        // Runs on every view creation, so a recreated view loads afresh into its own new content
        // layout.
        loadFragment();

        return view;
    }

    /**
     * Builds the request from the attached activity, the action "biography" and the album id, then
     * subscribes. The subscription is stored so onDestroyView can cancel it.
     */
    public void loadFragment() {


        DefaultObject defaultObject = new DefaultObject(activity);

        defaultObject.setAction("biography");
        defaultObject.setAid(album.getAid());

        // subscribeOn moves the network call off the main thread, and observeOn brings onNext and
        // onError back to it, which the view changes below require.
        subscription = createService.getBiography(defaultObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BiographyResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // String.valueOf turns a null message into the text "null" instead of
                        // throwing.
                        Log.d("testdi", String.valueOf(throwable.getLocalizedMessage()));
                        // The progress layout stays visible on failure; only a later successful
                        // response hides it.
                        retry();
                    }

                    @Override
                    public void onNext(BiographyResponse biographyResponse) {
                        // Items come from the nested result object, not from the top-level
                        // response.
                        List<BiographyItem> items = biographyResponse.getResult().getItems();

                        // An empty or missing list adds nothing but still falls through to hiding
                        // the progress layout.
                        if (items != null && items.size() > 0) {
                            for (BiographyItem bi : items) {

                                String title = bi.getTitle();
                                // An empty title skips only its heading view; the same item's
                                // content can still be shown.
                                if (!title.isEmpty()) {
                                    // Inflated with a null parent, so the item layout's root
                                    // layout params are dropped and the content layout applies its
                                    // defaults.
                                    TextView tv = (TextView) activity.getLayoutInflater().inflate(R.layout.biography_item, null);
                                    tv.setText(title);
                                    // Titles get 20sp bold text and content gets 16sp grey text,
                                    // so headings stand out from the body.
                                    tv.setTextSize(20);
                                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                                    content_layout.addView(tv);
                                }

                                String content = bi.getContent();

                                if (!content.isEmpty()) {
                                    TextView tv = (TextView) activity.getLayoutInflater().inflate(R.layout.biography_item, null);
                                    tv.setText(content);
                                    tv.setTextSize(16);
                                    // The 5-pixel padding on each side is applied only under a
                                    // non-empty title. Content with no title keeps the inflated
                                    // layout's own padding.
                                    if (!title.isEmpty()) {
                                        tv.setPadding(5, 5, 5, 5);
                                    }
                                    tv.setTextColor(Color.parseColor("#444444"));
                                    content_layout.addView(tv);
                                }

                            }
                        }

                        // Runs after every item is added, so the text appears together as the
                        // spinner goes away.
                        progress(progress_layout, View.GONE);
                    }
                });
    }

    /**
     * The null check lets callers pass a view that was never found.
     */
    public void progress(View layout, int visibility) {
        if (layout != null) {
            layout.setVisibility(visibility);
        }
    }

    /**
     * Created once and reused, so repeated failures reuse a single dialog rather than stacking new
     * ones.
     */
    private AlertDialog errorDialog;

    public void retry() {
        // A detached fragment has no activity to host the dialog, so the failure shows nothing.
        if (getActivity() != null) {
            if (errorDialog == null) {
                errorDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("Slow/Bad Internet Connection")
                        .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry closes the dialog and issues a fresh request; a second
                                // failure reopens this same dialog.
                                errorDialog.dismiss();
                                loadFragment();
                            }
                        })
                        .setCancelable(true)
                        .show();
            }
            // On first creation show() has already run, so this only reshows a dialog dismissed
            // earlier. A dialog still on screen is left alone.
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
