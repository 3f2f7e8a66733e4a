/*
 * For each touch, decides whether this ScrollView or the feed takes a drag, using two references
 * the page sets: the header view, and the NXCpuAD whose isTop reports whether the feed's list is
 * at its top.
 */
package com.ixdazo.app.booster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.nx.sdk.coinad.ad.NXCpuAD;

/**
 * The result page's scroll view: it scrolls the header (the top view) away, then leaves the
 * scrolling to the news feed below until the feed's list is back at its top.
 */
public class LockScrollView extends ScrollView {
    private View topView;
    private NXCpuAD nxCpuAD;

    public LockScrollView(Context context) {
        super(context);
    }

    public LockScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopView(View topView) {
        this.topView = topView;
    }

    public void setNxCpuAD(NXCpuAD nxCpuAD) {
        this.nxCpuAD = nxCpuAD;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stops intercepting only once the header has scrolled fully away and the feed is not at
        // its top. With a 600 px header and scrollY 600, the feed takes the drag; when isTop turns
        // true, this view intercepts again and can scroll the header back. If either reference is
        // unset, it acts as a plain ScrollView.
        if (topView != null && nxCpuAD != null && getScrollY() >= topView.getHeight()
                && !nxCpuAD.isTop()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
