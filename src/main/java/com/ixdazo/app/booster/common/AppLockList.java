package com.ixdazo.app.booster.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

/**
 * Packages the user has locked against cleaning, kept as a string set in the "app_lock" prefs.
 */
public class AppLockList {
    private static final String PREFS_NAME = "app_lock";
    private static final String KEY_LOCKED = "locked_packages";

    private static AppLockList instance;
    private final SharedPreferences prefs;

    private AppLockList(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppLockList getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockList(context);
        }
        return instance;
    }

    public boolean isLocked(String packageName) {
        Set<String> locked = prefs.getStringSet(KEY_LOCKED, Collections.<String>emptySet());
        return locked.contains(packageName);
    }
}
