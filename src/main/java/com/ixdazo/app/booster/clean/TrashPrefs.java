/*
 * Records memory-clean results in one private SharedPreferences file: the last clean time, the
 * packages cleaned then (stored as a single comma-joined string), and the last scan time. The
 * preferences object is opened lazily and cached statically, and each setter writes synchronously
 * with commit.
 */
package com.ixdazo.app.booster.clean;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrashPrefs {

    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("trash_clean_configs", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    private static final String KEY_MEM_TRASH_LAST_CLEANNED_TIME = "mem_trash_last_cleanned_time";
    private static final String KEY_MEM_TRASH_LAST_CLEANNED_PKGS = "mem_trash_last_cleanned_pkgs";
    public static void setLastCleanTime(Context context, long time) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(KEY_MEM_TRASH_LAST_CLEANNED_TIME, time);
        editor.commit();
    }

    public static long getLastCleanTime(Context context) {
        return getPrefs(context).getLong(KEY_MEM_TRASH_LAST_CLEANNED_TIME, 0);
    }

    /**
     * Every name gets a trailing comma, so [a, b] is stored as "a,b,"; names must not contain
     * commas, because reading splits on them.
     */
    public static void setLastCleanedPackages(Context context, List<String> packages) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        StringBuilder sb = new StringBuilder();
        for (String pkg : packages) {
            sb.append(pkg).append(",");
        }
        editor.putString(KEY_MEM_TRASH_LAST_CLEANNED_PKGS,sb.toString());
        editor.commit();
    }

    /**
     * split drops trailing empty strings, so "a,b," reads back as [a, b]. An empty list, stored as
     * "", reads back as [""], and null is returned when nothing was ever stored.
     */
    public static List<String> getLastCleanedPackages(Context context) {
        String s = getPrefs(context).getString(KEY_MEM_TRASH_LAST_CLEANNED_PKGS, null);
        if (s != null) {
            String[] arr = s.split(",");
            if (arr != null) {
                return new ArrayList<>(Arrays.asList(arr));
            }
        }
        return null;
    }


    public static void setLastScanTime(Context context, long time) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong("last_scan_time", time);
        editor.commit();
    }
}
