/*
 * Builds a start screen: a background image that zooms and fades in, and one tappable row per menu
 * name that slides in from the right edge. onCreateView collects every animation in animList and
 * starts them together as one set, while FadeIn and SlideIn only build animators. A tap reports
 * the row's name through MainFragmentListener, so the host activity must implement that interface.
 */
package com.telriza.rakulpreetsingh.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telriza.rakulpreetsingh.R;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {
    ImageView bg;
    /**
     * Each string is both a row's label and the value reported on tap, and the array order is the
     * rows' top-to-bottom order.
     */
    String[] menu = new String[]{
            "Biography",
            "News",
            "Photos",
            "Filmography",
            "Fans Chat",
            "Feedback",
    };
    Activity activity;
    LinearLayout menu_layout;
    List<Animator> animList = new ArrayList<>();

    public interface MainFragmentListener {
        void onClick(String menu);
    }


    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_fragment, container, false);
        activity = getActivity();
        bg = view.findViewById(R.id.bg);
        menu_layout = view.findViewById(R.id.menu_layout);


        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 2f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 2f);

        // The pivot sits on the top edge, 100 pixels in from the left, so over ten seconds the
        // image doubles downward and outward from that point; its fade finishes after the first
        // second.
        bg.setPivotY(0);
        bg.setPivotX(100);
        ObjectAnimator zoom_bg = ObjectAnimator.ofPropertyValuesHolder(bg, pvhX, pvhY);
        zoom_bg.setRepeatCount(0);
        zoom_bg.setDuration(10000);

        AnimatorSet bgSet = new AnimatorSet();
        bgSet.playTogether(zoom_bg, FadeIn(bg, 1000));

        animList.add(bgSet);
        for (final String name : menu) {
            AnimatorSet set = new AnimatorSet();
            List<Animator> listAnimator = new ArrayList<>();

            // Inflated with no parent, so the row's root layout attributes are not applied when it
            // is added to menu_layout.
            RelativeLayout menu_item = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.main_menu_item, null);
            TextView menutext = menu_item.findViewById(R.id.photos);
            menutext.setText(name);
            menu_layout.addView(menu_item);

            menu_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainFragmentListener) getActivity()).onClick(name);
                }
            });
            // Every row's slide and 200 ms fade start at the same moment as all the others, so the
            // rows arrive together rather than one after another.
            listAnimator.add(SlideIn(menu_item));
            listAnimator.add(FadeIn(menu_item, 200));

            set.playTogether(listAnimator);
            animList.add(set);
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animList);
        // Setting the interpolator on the set passes it to each child animation.
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.start();

        return view;
    }


    public ValueAnimator FadeIn(View view, long time) {
        ValueAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        alpha.setDuration(time);
        return alpha;
    }

    /**
     * Moves x from the screen's right edge to -40 and back to 0 within one second, a small
     * overshoot before the row settles in place.
     */
    public ObjectAnimator SlideIn(View view) {
        // The screen's width: built before the first layout, the background has no width yet.
        ObjectAnimator slide = ObjectAnimator.ofFloat(view, "x", getResources().getDisplayMetrics().widthPixels, -40, 0);
        slide.setStartDelay(0);
        slide.setDuration(1000);
        slide.setRepeatMode(ValueAnimator.REVERSE);
        slide.setRepeatCount(0);
        return slide;
    }
}
