/*
 * Wraps the "trash_cloud" SharedPreferences file, opened lazily from the application instance and
 * cached in static fields; every accessor calls getPrefs first so prefs is set before use.
 */
package com.ixdazo.app.booster.trash.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdazo.app.booster.BoostApplication;

public class TrashPrefs {
    private static Context context;
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            context = BoostApplication.getInstance();
            prefs = context.getSharedPreferences("trash_cloud", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static void setUnClean(long timestamp) {
        getPrefs();
        // apply updates memory at once and writes to disk in the background, so getUnClean sees
        // the new value immediately.
        prefs.edit().putLong("un_clean", timestamp).apply();
    }

    public static long getUnClean() {
        getPrefs();
        // Gives 0 when no value was ever stored.
        return prefs.getLong("un_clean", 0L);
    }

    public static void setAlreadyCloudyScan(boolean scanned) {
        getPrefs();
        prefs.edit().putBoolean("already_cloudy_scan", scanned).apply();
    }
}
