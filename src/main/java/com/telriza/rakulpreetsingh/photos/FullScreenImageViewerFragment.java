/*
 * Shows one picture full-screen, where the user can zoom it, swipe it away, bookmark it in SQLite,
 * share it, download it, choose an image quality and be asked to rate the app. createInstance puts
 * the picture into the arguments. onCreate reads the picture back, checks whether it is already
 * bookmarked and decides whether to ask the server about a rate prompt. onCreateView builds the
 * quality chooser before loadImage, because loadImage may show that chooser. Storage permission
 * requests use code 1 for download and code 2 for share. onRequestPermissionsResult uses those
 * codes to retry the action, reusing the fields (imageUrl, saveFileName, bitmap) that the first
 * attempt set.
 */
package com.telriza.rakulpreetsingh.photos;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.telriza.rakulpreetsingh.MainActivity;
import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.ads.RemoteAdsAnnouncementsResponse;
import com.telriza.rakulpreetsingh.db.DBHelper;
import com.telriza.rakulpreetsingh.network.CreateService;
import com.telriza.rakulpreetsingh.network.DefaultObject;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;
import com.telriza.rakulpreetsingh.zoomable.AnimatedZoomableController;
import com.telriza.rakulpreetsingh.zoomable.ZoomableController;
import com.telriza.rakulpreetsingh.zoomable.ZoomableDraweeView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is also the image's touch listener, so drag-to-dismiss and the zoom controller work
 * on the same view.
 */
public class FullScreenImageViewerFragment extends Fragment implements View.OnTouchListener {

    Activity activity;
    ZoomableDraweeView image;
    View dot_menu, share, bookmark;
    /**
     * The same controller is given to the image in onCreateView, and onTouch reads its scale
     * factor to let the view be dragged only when it is not zoomed in.
     */
    ZoomableController zoomableController = AnimatedZoomableController.newInstance();
    GalleryList picture;
    RelativeLayout nav_menus;
    /**
     * The menu handler sets saveFileName and imageUrl before calling downloadThroughManager, and a
     * later permission grant reads them again.
     */
    String sharePath, saveFileName, imageUrl;
    /**
     * Filled only when share is tapped, from the bitmap the latest full-image postprocessor
     * received, so shareImage does nothing while it is null.
     */
    Bitmap bitmap;
    AlertDialog rateDialog, chooserDialog;
    /**
     * Display height in pixels, used as the 100% mark in the drag percentages of onTouch and as
     * the off-screen target in close.
     */
    int screenHeight;
    Uri lowResUri, selectUri;
    MySharedPreferences mySharedPreferences;
    SQLiteDatabase database;
    /**
     * isFavorite is decided once in onCreate. showRateDialog becomes true only when the server
     * reply asks for the prompt.
     */
    boolean isFavorite = false, showRateDialog = false;
    private DBHelper dbHelper;
    /**
     * Reads the system resources rather than the activity's, giving the full display height.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
    private Observable<RemoteAdsAnnouncementsResponse> remoteAdsAnnouncementsObservable;
    private Subscription subscription;
    DefaultObject defaultObject;
    /**
     * The client is built once, when the field is initialised, and both server calls in this class
     * use it.
     */
    CreateService createService = ServiceGenerator.getClient().create(CreateService.class);
    /**
     * Static, so it is shared by every viewer in the process. It is read from preferences only
     * while it is still zero or below, so after one positive read the stored value is not read
     * again until "Later" or Back sets both to zero.
     */
    static int launch_count = 0;

    /**
     * Static, so once it becomes true in this process, onCreate skips the whole rate check for
     * every later viewer.
     */
    static boolean rated = false;
    /**
     * Held so the animation listener in close can remove this fragment. onDestroyView sets it back
     * to null.
     */
    Fragment thisFragment;
    Animation zoom;
    RelativeLayout mask;
    Window window;

    /**
     * The picture travels as a Serializable under the key "item", which onCreate reads back with
     * the same key.
     */
    public static FullScreenImageViewerFragment createInstance(GalleryList picture) {
        FullScreenImageViewerFragment fullScreenImageViewerFragment = new FullScreenImageViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", picture);
        fullScreenImageViewerFragment.setArguments(bundle);
        return fullScreenImageViewerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        defaultObject=new DefaultObject(getActivity());
        thisFragment=this;
        screenHeight = getScreenHeight();
        mySharedPreferences=MySharedPreferences.getInstance(activity);
        window = activity.getWindow();
        picture = (GalleryList) getArguments().getSerializable("item");

        // The cast means the host activity must be a MainActivity. The ad is toggled with whatever
        // label the picture has.
        if(activity!=null&&picture!=null)
        {
            ((MainActivity)activity).toggleAd(picture.getLabel());
        }

        dbHelper = new DBHelper(activity);
        database = dbHelper.getWritableDatabase();
        // Only the id column is fetched, because the code needs just the row count.
        String[] projection = {DBHelper.COLUMN_ID};
        String selection = DBHelper.COLUMN_PID + " = ?";
        String[] selectionArgs = {picture.getPid()};
        Cursor cursor = database.query(
                DBHelper.TABLE_NAME,  //table name
                projection, //columns
                selection,         //Columns for where clause
                selectionArgs,          /*Values for where clause*/
                null,          //Group By
                null,           //Filter by row groups
                null     //The sort order
        );

        // Any row with this pid, even more than one, marks the picture as a favourite.
        if (cursor.getCount() > 0) {
            isFavorite = true;
        }

        // Example: if the stored launch_count is 25 and rated is false, then 25 >= 20, so the
        // server is asked whether to show the prompt. If the stored count is 5, nothing is sent.
        if(!rated)
        {
            rated = mySharedPreferences.getBoolean("rated",false);
            if (launch_count<=0)
            {
                launch_count=mySharedPreferences.getInt("launch_count");
            }

            // At 20 or more, a "rateDialogShown" request goes out. Its reply only sets flags; the
            // dialog itself appears later, from the bookmark or save actions.
            if(launch_count >= 20)
            {
                defaultObject.setAction("rateDialogShown");
                remoteAdsAnnouncementsObservable = createService.getRemoteAds(defaultObject);
                subscription = remoteAdsAnnouncementsObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<RemoteAdsAnnouncementsResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(RemoteAdsAnnouncementsResponse response) {
                                // A positive reply arms the prompt. Any other reply stores rated
                                // as true, so later launches skip the check.
                                if(response.getResult().isShowRateDialog()){
                                    showRateDialog = true;
                                }
                                else
                                {
                                    rated = true ;
                                    mySharedPreferences.add("rated","true","boolean");
                                }
                            }
                        });
            }
        }

        // Both are closed here. The bookmark listener opens its own writable database on each
        // click.
        cursor.close();
        database.close();
    }


    /**
     * Shows the prompt only when the server armed it and the fragment is still attached. It is
     * called after adding a bookmark, after a download is started directly and after opening the
     * browser save. Any exception while building the dialog is only printed.
     */
    public void showRateDialog()
    {
        try
        {
            if (getActivity() != null && showRateDialog)
            {
                // The positive button is the refusal: it stores rated, disarms the prompt and
                // reports "2". The neutral button reports "1".
                rateDialog = new AlertDialog.Builder(getActivity()).setTitle("Rate Us !!!!")
                        .setMessage(Html.fromHtml("Did you enjoyed our app? Kindly consider to give <b>5 stars</b> in <b>Google Play Store</b>."))
                        .setPositiveButton("No Thanks", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mySharedPreferences.add("rated","true","boolean");
                                rated = true ;
                                showRateDialog = false;
                                updateRate2Server("2");
                            }
                        }).
                                setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Back and "Later" reset launch_count, both the stored
                                        // and the static one.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            dialog.dismiss();
                                            showRateDialog = false;
                                            mySharedPreferences.add("launch_count","0","int");
                                            launch_count = 0;
                                            return true;
                                        }
                                        // Other keys go on to the dialog, so its buttons can be
                                        // reached and pressed by keys.
                                        return false;
                                    }
                                })
                        .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showRateDialog = false;
                                mySharedPreferences.add("launch_count","0","int");
                                launch_count = 0;
                            }
                        })
                        .setNeutralButton("Yes, Rate Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showRateDialog = false;
                                // The market URI is tried first. If no app handles it, the same
                                // package id is opened as a web URL instead.
                                Uri uri = Uri.parse("market://details?id=" +getActivity().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                                ;
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                                }
                                updateRate2Server("1");
                                rated = true ;
                            }
                        }).create();
                if(!rateDialog.isShowing())
                    rateDialog.show();

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the answer without waiting for a reply: subscribe has no callbacks. It replaces the
     * subscription field, so onDestroyView unsubscribes only the most recent call.
     */
    public void updateRate2Server(String val)
    {
        defaultObject.setAction("updateDialogShown");
        defaultObject.setValue(val);
        remoteAdsAnnouncementsObservable = createService.getRemoteAds(defaultObject);
        subscription = remoteAdsAnnouncementsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photos_fullscreen_image_viewer, container, false);
        // This must run before loadImage, which may show chooserDialog when no quality has been
        // stored yet.
        initImageQualityDialog();
        nav_menus = view.findViewById(R.id.nav_menus);
        mask = view.findViewById(R.id.mask);
        zoom= AnimationUtils.loadAnimation(activity,R.anim.zoom);
        image = view.findViewById(R.id.image);
        image.setZoomableController(zoomableController);
        image.setOnTouchListener(this);
        dot_menu = view.findViewById(R.id.dot_menu);
        bookmark = view.findViewById(R.id.bookmark);

        share = view.findViewById(R.id.share);
        // The bookmark's selected state starts from the database lookup made in onCreate.
        if (isFavorite) {
            bookmark.setSelected(true);
        }
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onCreate closed the database, so each click opens it again and closes it at the
                // end.
                database = dbHelper.getWritableDatabase();

                // The selected state is the toggle. If selected, every row with this pid is
                // deleted. If not, the picture is stored as JSON and the rate prompt may follow.
                if (v.isSelected()) {
                    String selection = DBHelper.COLUMN_PID + "=?";
                    String[] selectionArgs = {picture.getPid()};
                    database.delete(DBHelper.TABLE_NAME, selection, selectionArgs);
                    v.setSelected(false);
                    v.startAnimation(zoom);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(DBHelper.COLUMN_PID, picture.getPid());
                    // The stored copy is labelled "default"; the picture keeps its own label, which
                    // the "Hot" ad toggle in onDestroyView reads.
                    String label = picture.getLabel();
                    picture.setLabel("default");
                    Gson gson = new Gson();
                    values.put(DBHelper.COLUMN_JSON, gson.toJson(picture));
                    picture.setLabel(label);
                    database.insert(
                            DBHelper.TABLE_NAME,
                            null,
                            values);
                    v.setSelected(true);
                    v.startAnimation(zoom);
                    // Only adding a bookmark can bring up the rate prompt; removing one cannot.
                    showRateDialog();
                }
                database.close();
            }
        });
        dot_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        loadImage();
        return view;
    }

    /**
     * With no stored quality, "LQ" is loaded and the chooser is shown; the choice is stored and
     * then reloads the image. lowResUri is set only here, and reloadImage reuses it.
     */
    public void loadImage() {
        String defaultQuality =  mySharedPreferences.getString("gallery_quality");

        lowResUri = Uri.parse(picture.getImage() + "&t=n");

        if (defaultQuality == null || defaultQuality.isEmpty()) {

            loadImage("LQ");
            if (chooserDialog != null && !chooserDialog.isShowing()) {
                chooserDialog.show();
            }

        } else {
            loadImage(defaultQuality);
        }

    }

    public void loadImage(String quality) {

        // The quality is appended as a type parameter, so quality "HQ" gives the image address
        // followed by "&type=HQ".
        selectUri = Uri.parse(picture.getImage() + "&type=" + quality);

        try {
        ImageRequest fullRequest = ImageRequestBuilder.newBuilderWithSource(selectUri)
                .setPostprocessor(new BasePostprocessor() {
                    @Override
                    public void process(Bitmap selectBitmap) {
                        super.process(selectBitmap);

                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.startAnimation(zoom);
                                bitmap = selectBitmap;
                                shareImage();
                            }
                        });
                    }
                })
                .build();
        // The low-resolution request is shown while the full request loads, and animated images
        // play on their own.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(lowResUri))
                .setImageRequest(fullRequest)
                .setAutoPlayAnimations(true)
                .build();
        // The image is fit-centred with a progress bar while loading. Any failure in this block is
        // only printed.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable()).build();


        image.setController(controller);
        image.setHierarchy(hierarchy);
    } catch (Exception e) {
        e.printStackTrace();
    }

    }


    /**
     * Builds the same request as loadImage but only swaps the controller, keeping the existing
     * hierarchy. It needs lowResUri, which loadImage sets.
     */
    public void reloadImage(String quality) {

        selectUri = Uri.parse(picture.getImage() + "&type=" + quality);
        ImageRequest fullRequest = ImageRequestBuilder.newBuilderWithSource(selectUri)
                .setPostprocessor(new BasePostprocessor() {
                    @Override
                    public void process(Bitmap selectBitmap) {
                        super.process(selectBitmap);

                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.startAnimation(zoom);
                                bitmap = selectBitmap;
                                shareImage();
                            }
                        });
                    }
                })
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(lowResUri))
                .setImageRequest(fullRequest)
                .setAutoPlayAnimations(true)
                .build();
        image.setController(controller);

    }

    public void onImageQualitySelected(String quality) {
        // The value is stored even when it is null or empty, but only a non-empty value triggers a
        // reload.
        mySharedPreferences.add("gallery_quality",quality,"string");

        if (quality != null && !quality.isEmpty()) {
            reloadImage(quality);
        }
    }

    public void initImageQualityDialog() {

        // The chosen index maps directly into this array, so the order of the labels sets what is
        // stored.
        final CharSequence[] item_list = {"VHQ", "HQ", "LQ"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Choose Default Image Quality");
        // The dialog cannot be cancelled, so the user has to pick a quality to close it.
        builder.setCancelable(false);
        builder.setItems(item_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item_num) {
                onImageQualitySelected(item_list[item_num].toString());
            }
        });

        chooserDialog = builder.create();
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view)
    {
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.fullscreen_gallery_sub_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();

    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {


            // save_picture and chnage_quality report the click as handled. save_picture_browser
            // breaks out of the switch and returns false.
            switch (menuItem.getItemId()) {


                case R.id.save_picture:

                    // For example, title "Beach" and pid "42" give the file name "Beach 42.jpg".
                    saveFileName =picture.getTitle()+" "+picture.getPid() + ".jpg";
                    imageUrl=picture.getImage()+"&t=d";

                    // Below M there is no runtime permission, so the download starts at once. On M
                    // and above, if permission is missing, request code 1 is used and the download
                    // starts from onRequestPermissionsResult, without the rate prompt.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        downloadThroughManager();
                        showRateDialog();
                    }
                    else
                     if(isStoragePermissionGranted(1)) {
                        downloadThroughManager();
                        showRateDialog();
                    }
                    return true;

                case R.id.save_picture_browser:
                    try {
                        // The download address is handed to whatever app handles ACTION_VIEW. Any
                        // failure, such as no handler being found, shows a toast instead.
                        imageUrl=picture.getImage()+"&t=d&i=b";
                        Uri uri = Uri.parse(imageUrl); 
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        showRateDialog();
                    } catch (Exception e) {
                        if(getActivity()!=null)
                        {
                            Toast.makeText(getActivity(), "Unable To Start Browser", Toast.LENGTH_SHORT).show();
                        }
                        e.printStackTrace();
                    }
                    break;
                case R.id.chnage_quality:
                    if (chooserDialog != null && !chooserDialog.isShowing()) {
                        chooserDialog.show();
                    }
                    return true;


                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Returns true below M. On M and above it returns false, and requests the permission with
     * req_code, when the activity is gone or permission is not granted. Callers then rely on
     * onRequestPermissionsResult to finish the action.
     */
    public boolean isStoragePermissionGranted(int req_code) {

        boolean data = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            if (getActivity() == null ||
                    getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                FragmentCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        req_code);
                data = false;
            }

        }

        return data;
    }

    public void shareImage() {

        // Needs both permission and a bitmap captured by the share click. A retry under code 2
        // reuses that same bitmap field.
        if (isStoragePermissionGranted(2) && bitmap != null) {

            try {
                // The bitmap is written to the media store titled "Design", which gives a content
                // URI to share.
                sharePath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Design", null);
            } catch (IllegalStateException e) {
                // An earlier share's path must not be shared in place of this picture.
                sharePath = null;
                Toast.makeText(getActivity(), "Permission Issue", Toast.LENGTH_SHORT).show();
            }
            if (sharePath != null) {

                Uri uri = Uri.parse(sharePath);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_TEXT,"Install App : https://share.example/app");
                activity.startActivity(Intent.createChooser(share, "Share Your Design!"));
            } else {
                Toast.makeText(getActivity(), "Can't share this image", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("testdi", requestCode + "");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only one permission is ever requested, so only the first result is checked. A denial
        // does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {

                case 1://Download

                    downloadThroughManager();

                    break;
                case 2://Share
                    shareImage();
                    break;

            }
        }
    }

    /**
     * Uses imageUrl and saveFileName set by the menu handler. The file goes into the public
     * Downloads folder, and any exception, such as a detached activity, shows its message in a
     * toast.
     */
    public void downloadThroughManager()
    {
        try {
            DownloadManager downloadManager;
            downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(imageUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(saveFileName);
            request.setDescription(saveFileName);
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, saveFileName);
            downloadManager.enqueue(request);
            Toast.makeText(activity, "Image downloading, check progress at notification.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, "Error: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar turns black while the viewer is shown. onDestroyView restores
        // colorPrimaryDark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity,R.color.black));
        }
    }

    @Override
    public void onDestroyView() {
        // Only the full-quality URI is evicted from the memory cache; the low-resolution one stays
        // cached.
        if(selectUri!=null)
        Fresco.getImagePipeline().evictFromMemoryCache(selectUri);
        if(subscription!=null)
            subscription.unsubscribe();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
        }
        thisFragment=null;
        if(getActivity()!=null&&picture!=null)
        {
            // Only the label "Hot" toggles the ad again when leaving. Other labels leave the ad as
            // onCreate set it.
            switch (picture.getLabel())
            {
                case "Hot":
                    ((MainActivity)getActivity()).toggleAd(picture.getLabel());
                    break;
            }
            super.onDestroyView();
        }
    }

    /**
     * dY is the offset between the view's top and the finger at touch-down, so the view keeps the
     * same grip while dragged. startMillis times the gesture.
     */
    float dY;
    long startMillis;
    long newMillis = 0;
    boolean isAnimating=false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The method returns false in every case, so the view's own touch handling, including
        // zoom, still receives each event.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dY = view.getY() - event.getRawY();
                startMillis = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:

                if (zoomableController!=null&&zoomableController.getScaleFactor()<=1) {

                    // The nav menus fade only once per drag. isAnimating blocks restarting the
                    // fade until it ends.
                    if(!isAnimating&&nav_menus!=null&&nav_menus.getScaleY()>=1) {
                        isAnimating=true;
                        nav_menus.animate().alpha(0.0f).setDuration(100).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isAnimating=false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).setStartDelay(0).start();
                    }

                    // For example, a view moved 400 px on a 2000 px screen is at 20%, so alpha = 1
                    // - 20 * 0.005 = 0.9. A full screen height gives 0.5.
                    double alpha=1.0 - (Math.abs(view.getY()*100/screenHeight)*0.005);
                    mask.animate().alpha((float)alpha).setDuration(0).start();
                    // A zero duration makes the view follow the finger with no lag.
                    view.animate().y(event.getRawY() + dY).setDuration(0).start();
                }
                break;

            case MotionEvent.ACTION_UP:
                newMillis = System.currentTimeMillis();
                long difference = newMillis - startMillis;
                float percentY =  view.getY()*100/screenHeight;

                // A quick flick up closes the viewer. For example, on a 2000 px screen, a release
                // at y = -250 within 200 ms is -12.5%, which is below -10.
                if (difference <= 200 && percentY < -10) {
                    close(view);
                }
                else
                if (percentY > -30 && percentY < 30) {

                    mask.animate()
                            .alpha(1.0f)
                            .setDuration(300)
                            .start()
                    ;
                    view.animate()
                            .y(0)
                            .setDuration(300)
                            .start();
                    nav_menus.animate().alpha(1.0f).setDuration(100).setStartDelay(300).start();

                } else {
                    close(view);
                }
                return false;

            default:
                break;
        }
        return false;
    }

    public void close(View view){

        // At 0 or above the screen top, the view leaves upward by one screen height; further down,
        // it leaves downward.
        float restY = view.getY();

        mask.animate()
                .alpha(0.0f)
                .setDuration(300)
                .start()
        ;
        view.animate().y(restY <= 0 ? -screenHeight : screenHeight)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fragment manager can be null if the fragment has already been
                        // detached by the end of the animation. Errors from the back-stack pop are
                        // only printed.
                        if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().remove(thisFragment).commit();
                            try {
                                getFragmentManager().popBackStackImmediate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }
}
