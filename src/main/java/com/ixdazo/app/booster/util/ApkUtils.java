/*
 * Reads facts about packages: whether an installed package is preinstalled, and what an APK file
 * declares, parsed through PackageManager.getPackageArchiveInfo into an ApkInfo.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class ApkUtils {

    /**
     * What an APK file says about itself: its package, label (title), version name (summary) and
     * the app category it declares (ApplicationInfo.category, -1 when undefined or before API 26).
     */
    public static class ApkInfo {
        public String packageName;
        public String title;
        public String summary;
        public int category;
    }

    /**
     * Preinstalled apps, including updated ones, count as system apps.
     */
    public static boolean isSystemApp(PackageInfo pi) {
        if (pi.applicationInfo == null) {
            return false;
        }
        // Either flag is enough, because an updated system app carries FLAG_UPDATED_SYSTEM_APP.
        return (pi.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /**
     * Parses the APK at path. Returns null when it cannot be parsed.
     */
    public static ApkInfo getApkInfo(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        // Flags 0 asks for the basic package fields only; a null result means the file could not
        // be parsed as an APK.
        PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
        if (pi == null || pi.applicationInfo == null) {
            return null;
        }
        ApplicationInfo ai = pi.applicationInfo;
        // Without these the label and icon cannot be loaded from the archive.
        ai.sourceDir = path;
        ai.publicSourceDir = path;

        ApkInfo info = new ApkInfo();
        info.packageName = pi.packageName;
        info.title = ai.loadLabel(pm).toString();
        // versionName can be null when the manifest declares none.
        info.summary = pi.versionName;
        // ApplicationInfo.category exists from API 26. Older devices get -1, the same value as
        // CATEGORY_UNDEFINED.
        info.category = Build.VERSION.SDK_INT >= 26 ? ai.category : -1;
        return info;
    }
}
