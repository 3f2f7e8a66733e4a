/*
 * A ViewPager with its own touch handling switched off; setCurrentItem still changes the page.
 */
package com.ixdazo.app.booster.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's pager. Pages change only through the bottom tabs (setCurrentItem); swipes are
 * ignored, so the checked tab and the shown page never disagree.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because it never intercepts, touches still reach the children of a page, so buttons
        // inside a page keep working.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is not consumed and goes back to the parent, so a drag never moves the pager.
        return false;
    }
}
