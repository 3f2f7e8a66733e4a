/*
 * Reads the paths of image and video files from the media store, drops those no longer on disk and
 * hands them to the album library. It also registers this activity as the album's image loader and
 * callback. The album fragment then fills the content area and calls loadImage, loadPreview and
 * setLoadingEnabled, which map onto Picasso requests tagged with this activity.
 */
package com.ixdazo.app.booster.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.ixdazo.app.booster.config.DebugConfig;
import com.nordavik.album.AlbumCallback;
import com.nordavik.album.AlbumFragment;
import com.nordavik.album.AlbumHelper;
import com.nordavik.album.ImageLoader;
import com.nxtools.app.cn3.booster.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture clean screen (home tile): the device's pictures and videos, as the media store
 * lists them, in the album (by date, select, delete, share, preview). Picasso draws them.
 */
public class PicCleanActivity extends AppCompatActivity implements AlbumCallback, ImageLoader {
    private static final String TAG = PicCleanActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<File> files = queryMedia();
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "media files: " + files.size());
        }
        // Set on every create, re-creation included, so a restored album still finds its files,
        // loader and callback.
        AlbumHelper.getInstance().setSrcFiles(files).setImageLoader(this).setCallback(this);
        // The album needs at least one file; with none the screen stays empty.
        if (savedInstanceState == null && !files.isEmpty()) {
            // On re-creation the fragment manager brings the album back itself, so it is only
            // added on a fresh start.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AlbumFragment()).commit();
        }
    }

    /**
     * The existing image and video files the media store knows.
     */
    private List<File> queryMedia() {
        List<File> files = new ArrayList<>();
        // Asks for one column, the file path, for rows whose media type is image or video.
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA},
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}, null);
        // A null cursor gives an empty list, and the screen then shows nothing.
        if (cursor == null) {
            return files;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file is gone from disk, are left out.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    files.add(new File(path));
                }
            }
        } finally {
            // Closed in finally, even if reading throws.
            cursor.close();
        }
        return files;
    }

    @Override
    public void loadImage(String path, ImageView view) {
        // Thumbnails are cropped to fill the view; the tag lets setLoadingEnabled pause and resume
        // them together.
        Picasso.get().load(new File(path)).placeholder(R.mipmap.image_laoding).tag(this).fit().centerCrop().into(view);
    }

    @Override
    public void loadPreview(String path, ImageView view) {
        // The preview keeps the whole picture inside the view and has no placeholder.
        Picasso.get().load(new File(path)).tag(this).fit().centerInside().into(view);
    }

    @Override
    public void setLoadingEnabled(boolean enabled) {
        if (enabled) {
            Picasso.get().resumeTag(this);
        } else {
            Picasso.get().pauseTag(this);
        }
    }
}
