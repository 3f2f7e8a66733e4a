/*
 * Writes and reads boolean, int and long preferences by building a content URI whose path is
 * type/key and handing it to a ContentProvider through the application's ContentResolver. Writes
 * go through update, with the value under the column "value". Reads go through getType, whose
 * returned string carries the value itself and is parsed back; null or the text "null" maps to the
 * caller's default. init must run before any other call, because every accessor starts with
 * checkInitialized.
 */
package com.ixdazo.app.booster.sphelper;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/***
 *
 *    ProviderSpHelper reads and writes preference values through a ContentProvider.
 *
 ***/
public class ProviderSpHelper {

    /**
     * Set only by init and null until then; every accessor fails fast on that through
     * checkInitialized.
     */
    public static Context appContext;

    public static void checkInitialized() {
        if (appContext == null) {
            throw new IllegalStateException("context has not been initialed");
        }
    }

    /**
     * Stores the application-wide context, so the field does not keep any single Activity
     * reachable.
     */
    public static void init(Application context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The putters are synchronized on the class, so writes from different threads reach the
     * resolver one at a time; the getters are not synchronized.
     */
    public synchronized static void putBoolean(String key, Boolean value) {
        checkInitialized();
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = Uri.parse("content://com.nxtools.app.cn3.booster.sphelper/boolean/" + key);
        ContentValues values = new ContentValues();
        values.put("value", value);
        resolver.update(uri, values, null, null);
    }

    public synchronized static void putInteger(String key, Integer value) {
        checkInitialized();
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = Uri.parse("content://com.nxtools.app.cn3.booster.sphelper/int/" + key);
        ContentValues values = new ContentValues();
        values.put("value", value);
        resolver.update(uri, values, null, null);
    }

    public synchronized static void putLong(String key, Long value) {
        checkInitialized();
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = Uri.parse("content://com.nxtools.app.cn3.booster.sphelper/long/" + key);
        ContentValues values = new ContentValues();
        values.put("value", value);
        resolver.update(uri, values, null, null);
    }

    public static int getInt(String key, int defaultValue) {
        checkInitialized();
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = Uri.parse("content://com.nxtools.app.cn3.booster.sphelper/int/" + key);
        // The provider's getType answer is used as the value text, not as a MIME type; text that
        // is not a decimal int makes parseInt throw NumberFormatException.
        String value = resolver.getType(uri);
        if (value == null || value.equals("null")) {
            return defaultValue;
        } else {
            return Integer.parseInt(value);
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        checkInitialized();
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = Uri.parse("content://com.nxtools.app.cn3.booster.sphelper/boolean/" + key);
        String value = resolver.getType(uri);
        if (value == null || value.equals("null")) {
            return defaultValue;
        } else {
            // parseBoolean returns true only for "true" in any letter case; any other non-null
            // text gives false, not the default.
            return Boolean.parseBoolean(value);
        }
    }

    public static long getLong(String key, long defaultValue) {
        checkInitialized();
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = Uri.parse("content://com.nxtools.app.cn3.booster.sphelper/long/" + key);
        String value = resolver.getType(uri);
        if (value == null || value.equals("null")) {
            return defaultValue;
        } else {
            return Long.parseLong(value);
        }
    }
}
