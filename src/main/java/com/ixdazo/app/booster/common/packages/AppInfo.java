/*
 * Wraps one PackageInfo for the package cache and derives from it the package name, the uid,
 * unsigned flags, the enabled state, the label and the icon. The constructor and refresh both go
 * through populate, so the stored PackageInfo, name and uid always change together. Label and icon
 * lookups ask PackageCache first and load from PackageManager only when the cache has nothing
 * better than the package name.
 */
package com.ixdazo.app.booster.common.packages;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ixdazo.app.booster.BoostApplication;

/**
 * One installed package as PackageCache holds it. The label and the icon are kept in
 * PackageCache's caches, so entries made again for the same package share them.
 */
public class AppInfo {
    public String packageName;
    public int uid;
    /** Set once getIcon has loaded this package's icon. */
    public boolean iconLoaded;
    private PackageInfo packageInfo;

    public AppInfo(PackageInfo pi) {
        populate(pi);
    }

    private void populate(PackageInfo pi) {
        packageInfo = pi;
        packageName = pi.packageName;
        if (pi.applicationInfo != null) {
            // Without an ApplicationInfo the uid keeps its previous value, which is 0 for a new
            // entry.
            uid = pi.applicationInfo.uid;
        }
    }

    /**
     * Reads the package again, for example after it moved to or from external storage. A package
     * that can no longer be found keeps its old data.
     */
    public void refresh() {
        PackageInfo pi = PackageCache.getInstance().getPackageInfo(packageName);
        if (pi != null) {
            populate(pi);
        }
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    /**
     * The ApplicationInfo flags, read unsigned so that the top bit does not make them negative.
     */
    public long getFlags() {
        // For example a flags value of Integer.MIN_VALUE, which has only the top bit set, comes
        // back as 2147483648 instead of a negative number.
        return packageInfo.applicationInfo == null ? 0L : packageInfo.applicationInfo.flags & 0xffffffffL;
    }

    /**
     * DEFAULT and ENABLED count as enabled; every disabled state and an unknown package do not.
     */
    public boolean isEnabled() {
        int state = PackageCache.getEnabledSetting(packageName);
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public boolean needsIconRefresh() {
        return !iconLoaded;
    }

    /**
     * The cached label; the first call loads it from PackageManager and stores it in PackageCache.
     * Falls back to the package name.
     */
    public String getLabel() {
        String label = PackageCache.getDisplayLabel(this);
        // A label equal to the package name is taken as not loaded yet; a null loadLabel result
        // leaves the package name as the answer and stores nothing.
        if (label.equals(packageName) && packageInfo.applicationInfo != null) {
            CharSequence loaded = packageInfo.applicationInfo.loadLabel(
                    BoostApplication.getInstance().getPackageManager());
            if (loaded != null) {
                label = loaded.toString();
                PackageCache.setCustomLabel(packageName, label);
            }
        }
        return label;
    }

    public Drawable getIcon() {
        Drawable icon = PackageCache.getIcon(this);
        // Marked loaded even when the cache gave back null, so needsIconRefresh turns false after
        // the first call either way.
        iconLoaded = true;
        return icon;
    }
}
