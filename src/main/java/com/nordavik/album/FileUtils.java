/*
 * Decides by the name alone and never opens the file; isImage is just the negation of isVideo, so
 * a path without an extension counts as a picture.
 */
package com.nordavik.album;

import java.util.Locale;

/**
 * Tells videos by the file's extension, in any case; whatever the album shows that is not a video
 * is a picture.
 */
class FileUtils {
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mkv", "avi", "mov", "webm", "flv", "wmv", "m4v", "ts"};

    public static boolean isImage(String path) {
        return !isVideo(path);
    }

    public static boolean isVideo(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    /**
     * The last part of the path, e.g. "a.mp4" for "/sdcard/DCIM/a.mp4".
     */
    public static String getFileName(String path) {
        // With no slash, lastIndexOf gives -1 and the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean hasExtension(String path, String[] extensions) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so "/sdcard/my.dir/clip" has no
        // extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        // Lowercasing with Locale.US keeps the match independent of the device's language;
        // "/a/B.MP4" gives "mp4".
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String e : extensions) {
            if (e.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
