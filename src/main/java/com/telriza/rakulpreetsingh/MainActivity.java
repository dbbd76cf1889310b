/*
 * Hosts every screen in one activity. On creation it raises a launch counter, starts the SocketIO
 * service, builds the shared interstitial ad object and, on a fresh start only, adds the menu
 * fragment. Menu and gallery callbacks all lead to open(), which puts the chosen fragment on top
 * of the current one in R.id.container with a back-stack entry, so Back returns to the screen
 * below. The interstitial object sits in a static field read through getInterstitialInstance();
 * each onCreate replaces it and onDestroy clears it.
 */
package com.telriza.rakulpreetsingh;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telriza.rakulpreetsingh.ads.InterstitialAds;
import com.telriza.rakulpreetsingh.ads.TelriZaAds;
import com.telriza.rakulpreetsingh.biography.BiographyFragment;
import com.telriza.rakulpreetsingh.chat.ChatMainFragment;
import com.telriza.rakulpreetsingh.filmography.FilmsMainFragment;
import com.telriza.rakulpreetsingh.fragments.MainFragment;
import com.telriza.rakulpreetsingh.news.NewsFragment;
import com.telriza.rakulpreetsingh.photos.DetailFragment;
import com.telriza.rakulpreetsingh.photos.DetailPageFragment;
import com.telriza.rakulpreetsingh.photos.FullScreenImageViewerFragment;
import com.telriza.rakulpreetsingh.photos.GalleryList;
import com.telriza.rakulpreetsingh.photos.GalleryViewFragment;
import com.telriza.rakulpreetsingh.services.SocketIO;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

/**
 * The start: shows the menu and opens each screen on top of it, with a back-stack entry. It owns
 * the interstitial ads and starts the chat service.
 */
public class MainActivity extends AppCompatActivity implements MainFragment.MainFragmentListener,
        DetailPageFragment.DetailPageFragmentListener, GalleryViewFragment.GalleryViewFragmentListener {

    /**
     * Static, so other classes reach it through getInterstitialInstance() without a reference to
     * the activity. It is null until the first onCreate runs, and afterwards it holds whatever
     * instance the latest onCreate made.
     */
    private static InterstitialAds interstitialAds;

    public static InterstitialAds getInterstitialInstance() {
        return interstitialAds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The rate prompt in the full-screen viewer reads this count.
        MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(this);
        // getInt gives 0 for a missing key, so the first launch stores 1, the second 2, and so on.
        // The count passes through a String because add takes text plus a type name.
        mySharedPreferences.add("launch_count", String.valueOf(mySharedPreferences.getInt("launch_count") + 1), "int");

        // The chat screens only bind to the service; starting it here makes it connect.
        startService(new Intent(this, SocketIO.class));

        interstitialAds = new InterstitialAds(this);
        interstitialAds.initLoad();

        // savedInstanceState is null only on a fresh start. After recreation the fragment manager
        // restores its own fragments, and adding MainFragment again would stack a second menu.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new MainFragment()).commit();
        }
    }

    @Override
    public void onClick(String menu) {
        // Labels must match exactly, since this is a switch on String. A label not listed does
        // nothing, and a null label throws NullPointerException.
        switch (menu) {
            case "Biography":
                open(new BiographyFragment());
                break;
            case "News":
                open(new NewsFragment());
                break;
            case "Photos":
                open(new DetailFragment());
                break;
            case "Filmography":
                open(new FilmsMainFragment());
                break;
            case "Fans Chat":
                open(new ChatMainFragment());
                break;
            case "Feedback":
                // The market: scheme needs an installed app that handles it. If none does,
                // startActivity throws ActivityNotFoundException and the web page for the same
                // package opens instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
        }
    }

    @Override
    public void onItemClickDetailPageFragment(GalleryList item) {
        openItem(item);
    }

    @Override
    public void onItemClickGalleryViewFragment(GalleryList item) {
        openItem(item);
    }

    /**
     * Only an item whose type is exactly "list" opens another gallery level. Any other type, null
     * included, opens the full-screen viewer, and calling equals on the constant keeps a null type
     * from throwing.
     */
    private void openItem(GalleryList item) {
        if ("list".equals(item.getType())) {
            open(GalleryViewFragment.createInstance(item));
        } else {
            open(FullScreenImageViewerFragment.createInstance(item));
        }
    }

    /**
     * add rather than replace keeps the screen below in place under the new one.
     * addToBackStack(null) lets Back pop this one transaction.
     */
    private void open(Fragment fragment) {
        getFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * "Hot" pictures and tabs stop the interstitial rotation; any other label starts it again.
     */
    public void toggleAd(String label) {
        // The match is exact and case-sensitive, so "hot" or a null label starts the rotation.
        if ("Hot".equals(label)) {
            interstitialAds.clear();
        } else {
            interstitialAds.initLoad();
        }
    }

    @Override
    protected void onDestroy() {
        // Both ad sources stop before the activity goes. The static field still points at the
        // cleared object until the next onCreate replaces it.
        interstitialAds.clear();
        TelriZaAds.clear();
        super.onDestroy();
    }
}
