/*
 * A FrameLayout that adds only two public fields, set together by bindTarget, so code that holds
 * the container can tell which ad view and channel it carries.
 */
package com.nx.sdk.coinad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame that an ad view is shown in; it remembers the ad view and the channel it came from.
 */
public class InnerContainer extends FrameLayout {

    public View target;
    /**
     * Stays -1 until bindTarget runs, the same value ADManager uses for "no channel".
     */
    public int channel = -1;

    public InnerContainer(Context context) {
        super(context);
    }

    public InnerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindTarget(View view, int channel) {
        this.target = view;
        // Only records the view and channel; it does not add the view as a child.
        this.channel = channel;
    }
}
