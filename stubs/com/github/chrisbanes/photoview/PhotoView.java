/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView, the zoomable image view of the PhotoView
 * library (not served). A plain stand-in: an ImageView that shows the picture, without pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * No pinch zoom or pan here, unlike PhotoView.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
