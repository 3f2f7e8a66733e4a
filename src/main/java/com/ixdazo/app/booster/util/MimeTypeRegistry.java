/*
 * A single shared instance maps a path's extension to a MIME type through the platform's
 * MimeTypeMap, and it keeps no state of its own.
 */
package com.ixdazo.app.booster.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Looks up MIME types by file extension in the platform's table.
 */
public class MimeTypeRegistry {

    private static final MimeTypeRegistry INSTANCE = new MimeTypeRegistry();

    public static MimeTypeRegistry getInstance() {
        return INSTANCE;
    }

    /** The MIME type for the extension of the file name in path, or null when there is none. */
    public String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "a.b/file" has no extension and
        // gives null.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        // The extension is lowercased with a fixed locale before the lookup, so "IMG.JPG" looks up
        // "jpg". A trailing dot gives an empty extension.
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
