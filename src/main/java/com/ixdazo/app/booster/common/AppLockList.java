/*
 * A singleton, created on first use, that tells whether a package is in the task killer whitelist.
 * It reads the set from AppConfig on every call, so changes made in Settings count at once.
 */
package com.ixdazo.app.booster.common;

import android.content.Context;

import com.ixdazo.app.booster.settings.AppConfig;

/**
 * Packages the user has locked against cleaning: the task killer whitelist that Settings edits
 * (AppConfig's "whitelist_for_task_killer").
 */
public class AppLockList {
    private static AppLockList instance;
    private final Context context;

    private AppLockList(Context context) {
        // Keeps the application context, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLockList getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockList(context);
        }
        return instance;
    }

    public boolean isLocked(String packageName) {
        return AppConfig.getInstance(context).getTaskKillerWhitelist().contains(packageName);
    }
}
