/*
 * Layout that watches touch events passing to its children in order to report single taps, without
 * consuming any of them. Each down either starts or joins a 200 ms window. A delayed check fires
 * onTap only if no close second down and no move were seen.
 */
package com.nordavik.album;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

class TouchView extends RelativeLayout {

    private final int tapTimeout = 200;
    boolean isDoubleTap = false;
    private MotionEvent downEvent;
    private TapListener listener;
    private boolean hasMoved = false;
    private long downTime;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("aaaaaaaaaaaaaaa", "onInterceptTouchEvent" + ev.getAction());
        // A move at any point cancels the pending single tap.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            hasMoved = true;
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Posted on every down, including a second one, so each down schedules its own check
            // after tapTimeout.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Report a single tap only if no second tap or move followed
                    if (listener != null && !isDoubleTap && !hasMoved) {
                        listener.onTap();
                        isDoubleTap = false;
                        hasMoved = false;
                    }

                }
            }, tapTimeout);

            // A second down within 200 ms of the recorded one counts as a double tap only if it is
            // also near it.
            if (downEvent != null && System.currentTimeMillis() - downTime <= tapTimeout) {
                Log.d("aaaaaaaaaaaaaaa", "第2次点击");
                boolean isTap = isWithinTapSlop(downEvent, ev);
                if (isTap) {
                    isDoubleTap = true;
                }
            } else {
                Log.d("aaaaaaaaaaaaaaa", "第一次点击 ");
                // Otherwise this down starts a new tap window, and a move of an earlier gesture
                // no longer counts.
                downEvent = ev;
                downTime = System.currentTimeMillis();
                isDoubleTap = false;
                hasMoved = false;
            }
        }

        // Returning false never steals the gesture, so children still get every event.
        return false;

    }

    private boolean isWithinTapSlop(MotionEvent event1, MotionEvent event2) {
        // Coordinates are truncated to whole pixels before subtracting.
        int dx = (int) event1.getX() - (int) event2.getX();
        int dy = (int) event1.getY() - (int) event2.getY();
        int slop = 100;
        // Within a 100 px radius: for downs at (50,50) and (110,120), dx is -60, dy is -70, and
        // 3600 + 4900 = 8500 is below 10000.
        return dx * dx + dy * dy < slop * slop;
    }


    interface TapListener {
        void onTap();
    }
}
