/*
 * Hosts a two-tab pager labelled Chat and Users and shows error messages passed to it as toasts.
 * onCreateView builds one tab model per label, hands them to ChatTabAdapter and links the pager to
 * the tab strip, starting on the first tab. onError posts its work through the activity to the UI
 * thread before building the toast. The last toast is kept so that cancelToast and onDestroyView
 * can dismiss it.
 */
package com.telriza.rakulpreetsingh.chat;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.services.SocketIO;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment implements View.OnClickListener, SocketIO.Callback {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Filled in onCreateView and shared with the tab adapter.
     */
    List<ChatTabModel> tabList = new ArrayList<>();
    private Activity activity;
    private Toast toast;
    ChatTabAdapter chatTabAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because onError needs an activity to reach the UI thread and to build toasts.
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.chat_fragment, container, false);

        tabLayout = v.findViewById(R.id.tab_layout);
        viewPager = v.findViewById(R.id.view_pager);

        // Tab order here is page order: position 0 is Chat and position 1 is Users.
        String[] tabs = new String[]{"Chat", "Users"};

        for (String name: tabs) {
            ChatTabModel chatTabModel = new ChatTabModel();
            chatTabModel.setName(name);
            tabList.add(chatTabModel);
        }

        // Pages live inside this fragment, so they go through its child fragment manager.
        chatTabAdapter = new ChatTabAdapter(getChildFragmentManager(), tabList);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        viewPager.addOnPageChangeListener(onPageChangeListener);
        // The adapter is attached before setupWithViewPager, so the tab strip builds its tabs from
        // it.
        viewPager.setAdapter(chatTabAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Explicitly selects the Chat tab.
        viewPager.setCurrentItem(0);

        return v;
    }

    /**
     * Required by the interface; clicks do nothing here.
     */
    @Override
    public void onClick(final View v) {

    }

    @Override
    public void onError(final String msg, final int duration) {
        // Example: onError(msg, 1) shows a short toast, and onError(msg, 0) shows a long one.
        activity.runOnUiThread(() -> {
            // a duration of 0 shows a long toast, anything else a short one
            switch (duration) {
                case 0:
                    toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                    break;
                default:
                    toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                    break;
            }
            // This overwrites the stored reference, so cancelToast reaches only the most recent
            // toast.
            toast.show();
        });
    }

    public void cancelToast() {
        // The toast is null until the first error arrives, hence the check.
        if (toast != null) toast.cancel();
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view goes, so no message lingers after the screen leaves.
        cancelToast();
        super.onDestroyView();
    }
}
