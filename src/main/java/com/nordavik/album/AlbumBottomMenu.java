/*
 * Bottom action bar for the album screen, inflated from a layout, with delete and share buttons
 * that slide in or out whenever its visibility changes. Button taps go to an ActionListener set
 * through setListener. The owner calls updateSelectionCount so that delete can be used only while
 * something is selected.
 */
package com.nordavik.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nxtools.app.cn3.booster.R;

class AlbumBottomMenu extends LinearLayout {

    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private ActionListener listener;
    private Button deleteButton;
    private ImageView shareButton;

    public AlbumBottomMenu(Context context) {
        this(context, null);
    }

    public AlbumBottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before initViews, since findViewById only finds the buttons once the
        // layout's children are attached to this view.
        LayoutInflater.from(context).inflate(R.layout.view_album_menu, this);
        createAnimations();
        initViews();
    }

    private void initViews() {
        deleteButton = findViewById(R.id.iv_delete);
        shareButton = findViewById(R.id.iv_share);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setListener is called, or after the listener is set to null,
                // are dropped.
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick();
                }
            }
        });
    }

    public void updateSelectionCount(int count) {
        // A count of zero or below disables delete; the share button is left as it is.
        if (count > 0) {
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
        }
    }

    private void createAnimations() {
        // Slides up from one full own height below its resting place to that place in 500 ms.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(500);

        // Reverse of the show motion: moves down by its own height.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(500);
    }


    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Any value other than VISIBLE, whether INVISIBLE or GONE, plays the hide slide; the
        // animation is started before the new visibility is applied.
        if (visibility == VISIBLE) {
            startAnimation(showAnimation);
        } else {
            startAnimation(hideAnimation);
        }
        super.setVisibility(visibility);
    }

    public interface ActionListener {
        void onDeleteClick();

        void onShareClick();
    }

}
