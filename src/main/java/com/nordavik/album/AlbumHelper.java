/*
 * Process-wide holder for the album screens: it keeps the source files, the shared selection
 * adapter and a pluggable ImageLoader, which views reach through getInstance(). Setters return
 * this for chaining, and the image calls do nothing until a loader is set.
 */
package com.nordavik.album;

import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumHelper {
    /**
     * Read without a null check by AlbumView, so it must be assigned before album views bind data
     * or handle check changes.
     */
    public SelectionAdapter<AlbumItem> adapter;
    private List<File> srcFiles = new ArrayList<>();
    private ImageLoader imageLoader;
    private AlbumCallback callback;

    private AlbumHelper() {
    }

    public List<File> getSrcFiles() {
        if (!srcFiles.isEmpty()) {
            return srcFiles;
        } else {
            throw new IllegalStateException("Please setSrcFiles albumHelper first!!");
        }
    }

    public void loadImage(String path, ImageView view) {
        if (this.imageLoader != null) {
            this.imageLoader.loadImage(path, view);
        }
    }

    public void loadPreview(String path, ImageView view) {
        if (this.imageLoader != null) {
            this.imageLoader.loadPreview(path, view);
        }
    }

    public void setLoadingEnabled(boolean enabled) {
        if (this.imageLoader != null) {
            this.imageLoader.setLoadingEnabled(enabled);
        }
    }

    public static AlbumHelper getInstance() {
        return Holder.INSTANCE;
    }

    public AlbumHelper setSrcFiles(List<File> files) {
        // Replaces rather than appends; the elements are copied into the owned list, so
        // getSrcFiles stops throwing only if the given list was non-empty.
        srcFiles.clear();
        this.srcFiles.addAll(files);
        return this;
    }

    public AlbumHelper setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public AlbumHelper setCallback(AlbumCallback callback) {
        this.callback = callback;
        return this;
    }

    private static class Holder {
        static final AlbumHelper INSTANCE = new AlbumHelper();
    }
}
