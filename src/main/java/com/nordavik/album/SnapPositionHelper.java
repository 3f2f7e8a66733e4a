/*
 * Pager-style snapping that reports each fling's target position to an optional listener before
 * returning it unchanged.
 */
package com.nordavik.album;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

public class SnapPositionHelper extends PagerSnapHelper {
    private OnSnapListener listener;

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (listener != null) {
            // Also fires with RecyclerView.NO_POSITION when the superclass finds no target;
            // listeners receive that value as-is.
            listener.onSnapPosition(targetSnapPosition);
        }
        return targetSnapPosition;
    }

    interface OnSnapListener {
        void onSnapPosition(int cur);
    }

    public void setOnSnapListener(OnSnapListener listener) {
        this.listener = listener;
    }
}
