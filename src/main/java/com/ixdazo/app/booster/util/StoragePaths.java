/*
 * Builds a list of path strings: the primary storage and its Android/data folder when mounted,
 * then each secondary volume's root taken from the app's own external files dirs. A fresh list is
 * built on every call.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounted storage roots, to walk for files.
 */
public class StoragePaths {

    private final Context context;

    public StoragePaths(Context context) {
        this.context = context;
    }

    /**
     * The primary external storage and its Android/data folder (FileScanner keeps the
     * "/android/data/..." part of the paths under it), then the root of each other mounted volume.
     */
    public List<String> getStoragePaths() {
        List<String> paths = new ArrayList<String>();
        // When the primary storage is not mounted, neither it nor its Android/data folder is
        // listed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
            paths.add(primary);
            paths.add(primary + "/Android/data");
        }
        // The first app dir lies on the primary storage; an unmounted volume gives null.
        File[] appDirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] == null) {
                continue;
            }
            String path = appDirs[i].getAbsolutePath();
            // Cuts each app dir back to its volume root. For example,
            // "/storage/1234-ABCD/Android/data/pkg/files" gives "/storage/1234-ABCD".
            int end = path.indexOf("/Android/data/");
            // end > 0 requires text before the marker, so a dir without the marker is skipped.
            if (end > 0) {
                paths.add(path.substring(0, end));
            }
        }
        return paths;
    }
}
