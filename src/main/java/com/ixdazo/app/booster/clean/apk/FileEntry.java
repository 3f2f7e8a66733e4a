/*
 * Describes one APK file found on storage, with fields filled by FileEntryCache, and converts it
 * into an ApkFile clean item. The conversion requires the file to still exist as a regular file
 * and copies the cached fields. If AppManager knows the package, the item is marked installed,
 * kept and state 4.
 */
package com.ixdazo.app.booster.clean.apk;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.cache.AppInfo;
import com.ixdazo.app.booster.cache.AppManager;
import com.ixdazo.app.booster.clean.model.item.ApkFile;

import java.io.File;

public class FileEntry {

    public String path;
    public long lastModified;
    public long size;
    /**
     * FileEntryCache sets this to 1 when the APK's details could not be read.
     */
    public int state;
    public int category;
    public String packageName;
    public String summary;
    public String title;

    public ApkFile toCleanItem() {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {

            ApkFile apkFile = new ApkFile();
            apkFile.path = path;
            apkFile.selected = false;
            apkFile.state = state;
            apkFile.category = category;
            apkFile.label = title;
            apkFile.packageName = packageName;
            apkFile.summary = summary;
            apkFile.lastModified = lastModified;
            apkFile.fileCount = 1;
            apkFile.size = size;
            apkFile.installed = false;
            apkFile.keep = false;

            // The package of this APK is already installed on the device
            if (packageName != null) {
                AppManager appManager = AppManager.getInstance(BoostApplication.getInstance());
                AppInfo appInfo = appManager.getPackage(packageName);
                // getPackage is unfiltered, so a disabled package, or one uninstalled with its
                // data kept, also counts as installed here.
                if (appInfo != null) {
                    apkFile.state = 4;
                    apkFile.installed = true;
                    apkFile.keep = true;
                }
            }


            return apkFile;
        }


        return null;
    }
}
