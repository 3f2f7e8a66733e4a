/*
 * Plain data holder with public fields and no logic, so any caller can read or overwrite each
 * value directly.
 */
package com.ixdazo.app.booster.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * One installed app as the app manager, the boost list and the white lists show it. AppTaskUtils
 * fills the fields it knows; the rest keep their defaults.
 */
public class AppInfo {
    public String packageName;
    public String appName;
    public Drawable icon;
    public ApplicationInfo applicationInfo;
    /** Memory in KB, or -1 when the app's share could not be computed. */
    public int memorySize;
    /** App, data and cache bytes together. */
    public long totalSize;
    public long installTime;
    /**
     * pid and uid stay 0 unless the filler sets them.
     */
    public int pid;
    public int uid;
}
