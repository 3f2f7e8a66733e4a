/*
 * Finds the cache directories of a package and then either measures or empties them. clearPackage
 * sums over getCacheDirs using sizeOf or deleteContents, and clear runs the deleting pass over
 * every installed package.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App caches that this app can reach: its own cache directory and each package's external cache
 * directory, Android/data/&lt;package&gt;/cache (readable and writable with storage permission up to
 * Android 10). Other apps' internal caches cannot be touched by a normal app.
 */
public class CacheClearer {
    private static final String TAG = "cc";

    /**
     * Returns the bytes in the package's reachable cache directories. With sizeOnly the files are
     * only measured, as the scan does; otherwise they are deleted and the bytes freed returned.
     */
    public static long clearPackage(Context context, String packageName, boolean sizeOnly) {
        long total = 0;
        for (File dir : getCacheDirs(context, packageName)) {
            // Each directory is handled on its own; a directory that does not exist adds 0,
            // because listFiles gives null for it.
            total += sizeOnly ? sizeOf(dir) : deleteContents(dir);
        }
        if (DebugConfig.DEBUG) Log.d(TAG, packageName + (sizeOnly ? " cache " : " cleared ") + total);
        return total;
    }

    /**
     * Clears the reachable caches of every installed app.
     */
    public static void clear(Context context) {
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            clearPackage(context, app.packageName, false);
        }
    }

    private static List<File> getCacheDirs(Context context, String packageName) {
        List<File> dirs = new ArrayList<>();
        // Only this app's own internal cache is added. For every package, this one included, the
        // external Android/data path is tried.
        if (packageName.equals(context.getPackageName())) {
            dirs.add(context.getCacheDir());
        }
        dirs.add(new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache"));
        return dirs;
    }

    private static long sizeOf(File file) {
        // A path that does not exist is not a file and has no children, so it counts as 0 bytes.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles is null for a missing or unreadable directory, which is then skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes what is inside dir, keeping dir itself. Returns the bytes of the files deleted.
     */
    private static long deleteContents(File dir) {
        long freed = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    freed += deleteContents(child);
                    // The emptied subdirectory is then removed; its own entry adds no bytes.
                    child.delete();
                } else {
                    // The length is read before deleting, because a deleted file reports 0, and
                    // only files that were really deleted count. Three 100-byte files with one
                    // failed delete give 200.
                    long length = child.length();
                    if (child.delete()) {
                        freed += length;
                    }
                }
            }
        }
        return freed;
    }
}
