/*
 * Square grid cell that inflates its layout into itself and exposes the thumbnail, play icon,
 * checkbox, selection mask and flag views to the adapter. It starts with the play icon and
 * checkbox hidden, shows the mask while checked, and loads thumbnails through the shared
 * AlbumHelper loader.
 */
package com.nordavik.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nxtools.app.cn3.booster.R;

class MediaItemView extends FrameLayout {
    public ImageView thumbView;
    public ImageView playView;
    public CheckBox checkBox;
    public View maskView;
    public ImageView flagView;

    public MediaItemView(Context context) {
        this(context, null);
    }

    public MediaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_media, this);
        initViews();
    }

    private void initViews() {
        thumbView = findViewById(R.id.iv_thumb);
        playView = findViewById(R.id.iv_play);
        checkBox = findViewById(R.id.cb_check);
        maskView = findViewById(R.id.v_mask);
        flagView = findViewById(R.id.ivFlag);
        setPlayVisibility(0);
        setCheckVisibility(false);
        // The mask follows the checkbox only while this listener is installed;
        // setOnCheckedChangeListener replaces it, since a checkbox keeps a single listener.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                maskView.setVisibility(isChecked ? VISIBLE : GONE);
            }
        });
    }

    public void setPlayVisibility(int visibility) {
        // The argument is a flag, not a View constant: 0 hides the icon and any other value shows
        // it, so passing View.VISIBLE (which is 0) hides it.
        playView.setVisibility(visibility == 0 ? GONE : VISIBLE);
    }

    public void setCheckVisibility(boolean visible) {
        checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void loadThumbnail(final String path) {
        // Does nothing when no ImageLoader has been set on AlbumHelper.
        AlbumHelper.getInstance().loadImage(path, thumbView);
    }

    //保证均分
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under EXACTLY or AT_MOST both sides are forced to the larger size, e.g. width 270 and
        // height 0 measure as 270 by 270; an UNSPECIFIED width keeps the parent's specs.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            int size = width > height ? width : height;
            int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(spec, spec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
