/*
 * A single shared instance serves the contact query and the MIME helpers, and static helpers that
 * need no state sit beside them. lookup queries the PhoneLookup table. getFileType and
 * getFileCategory turn MimeTypeUtils results into the type strings the cleaning lists use.
 * openFile builds a view intent, and the entry sorters order a path-to-FileItem table by time.
 */
package com.ixdazo.app.booster.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.model.ContactInfo;
import com.ixdazo.app.booster.model.FileItem;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

/**
 * Looks up the contact behind a phone number, and holds the file helpers of the cleaning screens:
 * type and category by MIME type, icons, video length, opening a file in another app.
 */
public class ContactLookup {
    private static final String TAG = "cl";

    private static ContactLookup instance;

    /**
     * Synchronized so two threads calling at the same first moment cannot create two instances;
     * the instance holds no fields of its own.
     */
    public static synchronized ContactLookup getInstance() {
        if (instance == null) {
            instance = new ContactLookup();
        }
        return instance;
    }

    /**
     * Reads the display name of the number from the contacts. The returned contact always carries
     * the number; its name stays null when no contact matches.
     */
    public ContactInfo lookup(Context context, String number) {
        // An empty or null number skips the query and returns a contact with no name.
        if (TextUtils.isEmpty(number)) {
            return new ContactInfo(null, number);
        }
        // The number is encoded as a single path segment, so characters such as "+" or "#" stay
        // part of the number.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        // A null cursor is treated as no match.
        if (cursor == null) {
            return new ContactInfo(null, number);
        }
        String name = null;
        try {
            // When several contacts share the number, only the first row's name is used.
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } finally {
            // Closed in finally, so the cursor is freed even if reading throws.
            cursor.close();
        }
        return new ContactInfo(name, number);
    }

    /**
     * The top-level MIME type: "video", "image", "audio", "text", "application", or "" when the
     * type is unknown. Never null.
     */
    public String getFileType(String path) {
        String mimeType = MimeTypeUtils.getMimeType(path);
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        }
        int slash = mimeType.indexOf('/');
        // "image/jpeg" gives "image"; a MIME type without a slash is returned whole.
        return slash < 0 ? mimeType : mimeType.substring(0, slash);
    }

    /**
     * "image", "audio", "video", "text" (documents and text), "apk", "zip" (zip, rar, 7z
     * archives) or "other".
     */
    public String getFileCategory(String path) {
        // Codes 1 to 5 from MimeTypeUtils map straight to names. Any other code falls back to the
        // file extension.
        switch (MimeTypeUtils.getFileCategory(path)) {
            case 1:
                return "image";
            case 2:
                return "audio";
            case 3:
                return "video";
            case 4:
                return "text";
            case 5:
                return "apk";
            default:
                String extension = ExtensionResolver.getExtension(path);
                // The extension is lowercased, so "Backup.RAR" also counts as "zip".
                if (extension.equals("zip") || extension.equals("rar") || extension.equals("7z")) {
                    return "zip";
                }
                return "other";
        }
    }

    /**
     * Opens the file in an app that views its MIME type. From Android 7 the file goes out as a
     * content Uri of the app's FileProvider.
     */
    public void openFile(Activity activity, String path) {
        File file = new File(path);
        String mimeType = MimeTypeUtils.getMimeType(path);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, mimeType);
            // The read grant lets the receiving app open the content Uri without holding a storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (DebugConfig.DEBUG) Log.d(TAG, "no app opens " + mimeType);
        }
    }

    /**
     * An APK gives its own app icon; null for any other file, so the caller shows its default.
     */
    public static Drawable getFileIcon(Context context, String path) {
        if (!ExtensionResolver.getExtension(path).equals("apk")) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
        if (pi == null || pi.applicationInfo == null) {
            return null;
        }
        ApplicationInfo ai = pi.applicationInfo;
        // As in ApkUtils.getApkInfo, the paths point at the archive so that loadIcon reads from
        // it.
        ai.sourceDir = path;
        ai.publicSourceDir = path;
        return ai.loadIcon(pm);
    }

    /**
     * Length of the video in ms; uri is a "file://" Uri string or a plain path. 0 when the file
     * cannot be read as media.
     */
    public static long getVideoDuration(String uri) {
        String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is a decimal string of milliseconds, and it is null when the container
            // gives no duration.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            if (DebugConfig.DEBUG) Log.d(TAG, "duration of " + path + ": " + e);
            return 0;
        } finally {
            try {
                // release sits in finally so the retriever's native resources are freed on every
                // path; a failure to release is ignored.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as toEntryArray.
     */
    public static Map.Entry<String, FileItem>[] sortEntries(Hashtable<String, FileItem> files) {
        return toEntryArray(files);
    }

    /**
     * The entries of the map, newest file (FileItem time) first.
     */
    @SuppressWarnings("unchecked")
    public static Map.Entry<String, FileItem>[] toEntryArray(Hashtable<String, FileItem> files) {
        // toArray with an empty typed array lets the set allocate an array of the right size.
        Map.Entry<String, FileItem>[] entries = files.entrySet().toArray(new Map.Entry[0]);
        Arrays.sort(entries, new Comparator<Map.Entry<String, FileItem>>() {
            @Override
            public int compare(Map.Entry<String, FileItem> lh, Map.Entry<String, FileItem> rh) {
                long l = lh.getValue().getTime();
                long r = rh.getValue().getTime();
                // Reversed order, so a later time sorts first: times 5 and 9 give 1, which puts 9
                // ahead. Comparing instead of subtracting avoids long overflow.
                return l < r ? 1 : (l == r ? 0 : -1);
            }
        });
        return entries;
    }

    public static class ExtensionResolver {

        /**
         * "/a/b/Photo.JPG" gives "jpg". A name without a dot gives "".
         */
        public static String getExtension(String path) {
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            // dot <= slash covers both a missing dot (-1) and a dot only in a directory name:
            // "/a.b/file" has slash 4 and dot 2, so it gives "".
            if (dot <= slash) {
                return "";
            }
            // Lowercased so that "JPG" and "jpg" compare equal.
            return path.substring(dot + 1).toLowerCase();
        }
    }
}
