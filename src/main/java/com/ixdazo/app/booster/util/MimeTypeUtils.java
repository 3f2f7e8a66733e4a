/*
 * Maps a file path to a MIME type through MimeTypeRegistry, and from that type to a small integer
 * category.
 */
package com.ixdazo.app.booster.util;

import android.text.TextUtils;

/**
 * Util class for mime type.
 */
public final class MimeTypeUtils {

    public static String getMimeType(String filepath) {
        return MimeTypeRegistry.getInstance().getMimeType(filepath);
    }

    /*
     * 0 other, 1 image, 2 audio, 3 video, 4 document, 5 apk
     */
    public static int getFileCategory(String filePath) {
        String summary = getMimeType(filePath);

        // An empty or null type from the registry is category 0.
        if (TextUtils.isEmpty(summary)) {
            return 0;
        }

        if (summary.startsWith("application")) {
            if ("application/vnd.android.package-archive".equals(summary)) {
                return 5;
            } else if ("application/msword".equals(summary)
                    || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(summary)
                    || "application/vnd.openxmlformats-officedocument.wordprocessingml.template".equals(summary)
                    || "application/vnd.ms-excel".equals(summary)
                    || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(summary)
                    || "application/vnd.openxmlformats-officedocument.spreadsheetml.template".equals(summary)
                    || "application/vnd.ms-powerpoint".equals(summary)
                    || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(summary)
                    || "application/vnd.openxmlformats-officedocument.presentationml.template".equals(summary)
                    || "application/vnd.openxmlformats-officedocument.presentationml.slideshow".equals(summary)) {
                return 4;
            } else if ("application/x-flac".equals(summary)) {
                return 2;
            } else {
                return 0;
            }
        } else if (summary.startsWith("image")) {
            return 1;
        } else if (summary.startsWith("video")) {
            return 3;
        } else if (summary.startsWith("audio")) {
            return 2;
        } else if (summary.startsWith("text")) {
            return 4;
        } else {
            return 0;
        }
    }
}
