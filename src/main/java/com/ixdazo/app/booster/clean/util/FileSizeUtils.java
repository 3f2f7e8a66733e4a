/*
 * Turns the volume list from StoragePaths into root folders for the scans. It also gives them
 * checks on those roots and recursive walks that size, list and delete folders. A folder that
 * cannot be listed counts as empty in the walks, because listFiles returns null for it.
 * listChildren returns null for it as well, so the walks stop at such folders and go on.
 */
package com.ixdazo.app.booster.clean.util;

import android.content.Context;

import com.ixdazo.app.booster.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage roots the scans walk, and the file sizes, listings and deletions they need.
 */
public class FileSizeUtils {

    /**
     * The root of each mounted storage volume, primary first.
     */
    public static String[] getStoragePaths(Context context) {
        List<String> roots = new ArrayList<>();
        for (String path : new StoragePaths(context).getStoragePaths()) {
            // StoragePaths also lists the primary Android/data folder, which is not a root.
            if (!path.endsWith("/Android/data")) {
                roots.add(path);
            }
        }
        // Gives an empty array when StoragePaths lists no roots.
        return roots.toArray(new String[0]);
    }

    /**
     * True when at least one root is a folder this app can write to.
     */
    public static boolean hasStorageAccess(String[] paths) {
        // A null array, or one with no writable folder, gives false.
        if (paths != null) {
            for (String path : paths) {
                File root = new File(path);
                if (root.isDirectory() && root.canWrite()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when at least one root is there to be read.
     */
    public static boolean isMounted(String[] paths) {
        if (paths != null) {
            for (String path : paths) {
                File root = new File(path);
                if (root.isDirectory() && root.canRead()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The part of path after the root it lies under, e.g. "/DCIM/a.jpg"; path itself when it lies
     * under none.
     */
    public static String toRelativePath(String path, String[] roots) {
        if (roots != null) {
            for (String root : roots) {
                // Roots are tried in order and the first prefix wins. With the root
                // "/storage/emulated/0", the path "/storage/emulated/0/Download/x.apk" gives
                // "/Download/x.apk".
                if (path.startsWith(root)) {
                    return path.substring(root.length());
                }
            }
        }
        return path;
    }

    /**
     * {file count, bytes} of file, or of the files in folder levels down to depth below it.
     */
    public static long[] computeSize(File file, int depth) {
        long[] result = new long[2];
        addSize(file, depth, result);
        return result;
    }

    private static void addSize(File file, int depth, long[] result) {
        // A plain file counts itself at any depth, so computeSize on a file returns {1, its
        // length}.
        if (file.isFile()) {
            result[0]++;
            result[1] += file.length();
            return;
        }
        // At depth 0 folders are not opened. Each level down uses one unit of depth.
        if (depth <= 0) {
            return;
        }
        // A null listing adds nothing to the counts.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addSize(child, depth - 1, result);
            }
        }
    }

    /**
     * The names in folder dir, or null when it cannot be listed.
     */
    public static String[] listChildren(File dir) {
        try {
            return dir.list();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        // Runs after the children are removed, since File.delete removes a folder only when it is
        // empty.
        file.delete();
    }
}
