/*
 * Contract the album uses to load thumbnails and previews and to toggle loading.
 */
package com.nordavik.album;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(String path, ImageView view);

    void loadPreview(String path,ImageView view);

    void setLoadingEnabled(boolean enabled);
}
