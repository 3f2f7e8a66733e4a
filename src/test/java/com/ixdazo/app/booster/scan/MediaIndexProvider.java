/*
 * Stands in for MediaStore with an in-memory SQLite database, registered under MediaStore's
 * authority so the app's resolver queries reach it. A test calls register, then index for each
 * file a scanner should find. query picks the table from the URI path. Image and video URIs see
 * subqueries of the one files table filtered by media type, and any other path sees every row. The
 * caller's projection, selection, arguments and sort order are passed straight to SQLite. Writes
 * through the provider are refused, so rows come only from index.
 */
package com.ixdazo.app.booster.scan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's media index for tests: Robolectric has no MediaStore, so this answers the
 * scanners' MediaStore queries (their own projections, selections and sort orders) from a table of
 * the files a test indexes, the way the media scanner would list them.
 */
public class MediaIndexProvider extends ContentProvider {
    /**
     * The platform's media type codes, so rows match the media_type values the scanners select on.
     */
    public static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    public static final int VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    public static final int NONE = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;

    private SQLiteDatabase db;

    public static MediaIndexProvider register() {
        return Robolectric.setupContentProvider(MediaIndexProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, title TEXT, bucket_id TEXT, bucket_display_name TEXT, picasa_id TEXT,"
                + " date_modified INTEGER, media_type INTEGER)");
        // Nothing here fills this table, so thumbnail queries return an empty cursor.
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT)");
        return true;
    }

    /** Indexes an existing file as the media scanner would. */
    public void index(File file, int mediaType) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("_display_name", file.getName());
        values.put("title", file.getName());
        // The lowercased parent path's hashCode, so files in one folder share a bucket id; both
        // DCIM/Camera files get the same id.
        values.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        // lastModified is in milliseconds; MediaStore stores seconds.
        values.put("date_modified", file.lastModified() / 1000);
        values.put("media_type", mediaType);
        db.insert("files", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        String table;
        // Thumbnail URIs also lie under /images, so they get their own table here rather than the
        // image rows.
        if (path.endsWith("/images/thumbnails")) {
            table = "thumbnails";
        } else if (path.endsWith("/images/media")) {
            // A subquery used as the table, so the caller's selection and sort apply only to image
            // rows; the video URI likewise sees only the 7000-byte video.
            table = "(SELECT * FROM files WHERE media_type = " + IMAGE + ")";
        } else if (path.endsWith("/video/media")) {
            table = "(SELECT * FROM files WHERE media_type = " + VIDEO + ")";
        } else {
            // The files URI and any other path see all rows, including the APK indexed with type
            // NONE.
            table = "files";
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows are added only through index, so a write through the resolver fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
