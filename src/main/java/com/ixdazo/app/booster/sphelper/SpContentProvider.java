package com.ixdazo.app.booster.sphelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

import java.util.List;

/**
 * The provider behind ProviderSpHelper (authority "<package>.sphelper"). Uris are
 * content://authority/&lt;type&gt;/&lt;key&gt;, type being "boolean", "int" or "long". getType
 * answers with the stored value as text ("null" when absent); update stores the "value" column.
 * Both go through SharedPrefsCache.
 */
public class SpContentProvider extends ContentProvider {
    private static final String TAG = "SpContentProvider";

    @Override
    public boolean onCreate() {
        // Nothing is loaded at creation; each call fetches or stores its value on demand.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Segment 1 is the key and segment 0 the type; a Uri with fewer than two path segments
        // throws an IndexOutOfBoundsException.
        return SharedPrefsCache.getValue(getContext(), segments.get(1), segments.get(0));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        Object value = values.get("value");
        if (DebugConfig.DEBUG) Log.d(TAG, "update " + segments.get(1) + "=" + value);
        // Only the key segment is used here; the value keeps whatever Java type the caller put
        // into the ContentValues.
        SharedPrefsCache.putValue(getContext(), segments.get(1), value);
        // Always reports one row changed, whether or not anything was stored.
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Query, insert and delete do nothing: values travel only through getType and update.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
