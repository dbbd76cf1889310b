/*
 * Shows one remote ad as a full-screen image, taking the ad and a serializable close listener from
 * the launching Intent. The close button, the back key and a tap on the image each finish the
 * activity and report onAdClosed to that listener. Tapping an ad of type "link" also opens its
 * link in whichever app the system picks.
 */
package com.telriza.rakulpreetsingh.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telriza.rakulpreetsingh.R;

import java.io.Serializable;

public class RemoteAdsActivity extends Activity {
    RemoteAds ads;
    SimpleDraweeView adsImg;
    ImageView btnClose;
    GestureDetectorCompat mDetector;
    AdsListener adListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both extras are read by the same keys that TelriZaAds.show writes.
        adListener = (AdsListener) getIntent().getSerializableExtra("listener");
        ads = (RemoteAds) getIntent().getSerializableExtra("remote_ads");

        setContentView(R.layout.activity_remote_ads);

        btnClose = findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adListener.onAdClosed();
                RemoteAdsActivity.this.finish();
            }
        });

        adsImg = findViewById(R.id.adsImg);

        // A missing ad leaves the image empty. An OutOfMemoryError while setting the image is
        // swallowed, so the screen still opens with its close button.
        if (ads != null) {
            try {
                Uri image = Uri.parse(ads.getImage());
                adsImg.setImageURI(image);
            } catch (OutOfMemoryError outOfMemoryError) {
            }

        }

        adsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openToDesiredActivity();
            }
        });


    }

    /**
     * Finishes first, then reports the close, then acts on the ad's type. Only "link" opens
     * anything; any other type just closes.
     */
    public void openToDesiredActivity() {
        finish();
        adListener.onAdClosed();
        if (ads != null) {
            switch (ads.getType()) {
                case "link":
                    openLink();
                    break;
            }
        }

    }

    /**
     * Starts an ACTION_VIEW intent for the ad's link, so the system chooses the app that handles
     * that URI.
     */
    public void openLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getLink()));
        adListener.onAdClosed();
        startActivity(intent);
    }

    /**
     * Back closes the screen as the close button does and reports the close to the listener.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adListener.onAdClosed();
    }

    /**
     * Extends Serializable so an instance can travel as an Intent extra.
     */
    public interface AdsListener extends Serializable {
        void onAdClosed();
    }
}
