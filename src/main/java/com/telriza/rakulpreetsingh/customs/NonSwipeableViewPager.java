/*
 * Both touch entry points depend on one flag. Clearing it stops the pager from handling or
 * intercepting touches, while the child views inside its pages still receive them.
 */
package com.telriza.rakulpreetsingh.customs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping setPagingEnabled(false) turns off; its tabs still change the page.
 */
public class NonSwipeableViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // && short-circuits, so when disabled the superclass never sees the event, and returning
        // false reports it unconsumed.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to children, so buttons and lists inside pages keep
        // working while swiping is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
