/*
 * Adds no behaviour; the two-argument constructor lets the view be inflated from XML together with
 * its attributes.
 */
package com.ixdazo.app.booster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail of a file row. From API 23 every View draws its own foreground (setForeground),
 * so this ImageView needs nothing more.
 */
public class ForegroundImageView extends ImageView {

    public ForegroundImageView(Context context) {
        super(context);
    }

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
