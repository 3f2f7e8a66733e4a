/*
 * Provides static int get/put helpers over one private SharedPreferences file, which is opened on
 * first use and cached for the process; writes use apply, so they are saved asynchronously.
 */
package com.ixdazo.app.booster.clean;

import android.content.Context;
import android.content.SharedPreferences;

public class AntivirusPrefs {

    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("antivirus_sdk_db_prefs", Context.MODE_PRIVATE);
        }
        return prefs;
    }


    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

}
