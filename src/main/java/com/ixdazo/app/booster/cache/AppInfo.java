/*
 * Holds a snapshot of one package, built from a PackageInfo: its identity, version, uid, APK path
 * and whether that file exists, install times, enabled state and flags. The label and icon are
 * loaded lazily through the PackageManager. AppManager creates these objects, later refreshes the
 * enabled state, and clears apkExists directly through the package-private field. The label is
 * cached strongly once loaded, but the icon is kept only through a weak reference, so it is
 * reloaded after collection. Failed lookups fall back to the package name or to AppManager's
 * default icon.
 */
package com.ixdazo.app.booster.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.ixdazo.app.booster.util.ApkUtils;
import com.ixdazo.app.booster.util.SizeFormatter;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppInfo {

    String packageName;
    int versionCode;
    String versionName;
    private String label;
    /**
     * Weak, so the drawable can be reclaimed; when get() returns null, loadIcon loads it again
     * from the PackageManager.
     */
    private WeakReference<Drawable> iconRef;
    int uid = -1;
    String sharedUserId;
    boolean apkExists = false;
    String sourceDir;
    long firstInstallTime = 0;
    long lastUpdateTime = 0;
    /**
     * When false, getLabel returns the raw package name and loadIcon returns the shared default
     * icon without any PackageManager lookup.
     */
    private boolean resolveLabels = true;
    /**
     * Is 1 for enabled and -1 for disabled after updateEnabledState; the initial 0 only holds
     * before populate finishes.
     */
    private int enabledState = 0;
    private int flags = 0;
    private boolean systemApp = false;
    private Context context;

    AppInfo(Context context, PackageInfo pi) {
        this.context = context;
        populate(pi);
    }

    private void populate(PackageInfo pi) {
        packageName = pi.packageName;
        uid = pi.applicationInfo.uid;
        // An empty shared user id is stored as null, so callers only need a null check.
        sharedUserId = TextUtils.isEmpty(pi.sharedUserId) ? null : pi.sharedUserId;
        versionName = pi.versionName;
        versionCode = pi.versionCode;

        if (pi.applicationInfo != null) {
            sourceDir = pi.applicationInfo.sourceDir;
        }
        File f = null;
        if (sourceDir != null) {
            f = new File(sourceDir);
            apkExists = f.exists();
        }

        // Before API 9 PackageInfo has no install timestamps, so the APK file's modification time
        // fills both; f is non-null here because apkExists can only be true once the file was
        // created.
        if (Build.VERSION.SDK_INT < 9 && apkExists) {
            firstInstallTime = f.lastModified();
            lastUpdateTime = firstInstallTime;
        } else {
            firstInstallTime = pi.firstInstallTime;
            lastUpdateTime = pi.lastUpdateTime;
        }

        updateEnabledState();
        if (pi.applicationInfo != null) {
            flags = pi.applicationInfo.flags;
        }
        systemApp = ApkUtils.isSystemApp(pi);
    }

    void updateEnabledState() {
        enabledState = readEnabledSetting(packageName);
        // Reduces the PackageManager states to two: DEFAULT and ENABLED become 1, and every
        // disabled variant becomes -1.
        enabledState = (enabledState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) ? 1 : -1;
    }

    /**
     * getApplicationEnabledSetting throws IllegalArgumentException for an unknown package; that is
     * treated as DEFAULT, so a vanished package still reads as enabled.
     */
    private int readEnabledSetting(String packageName) {
        try {
            return context.getPackageManager().getApplicationEnabledSetting(packageName);
        } catch (IllegalArgumentException e) {
            return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }

    public boolean isEnabled() {
        return enabledState == 1;
    }

    /**
     * Fetches a fresh PackageInfo, cleans the loaded label with SizeFormatter.cleanLabel and
     * caches it. On NameNotFoundException it returns the package name without caching, so a later
     * call tries again.
     */
    public String getLabel() {
        if (!resolveLabels) {
            return packageName;
        }

        if (label == null) {
            try {
                PackageManager pm = context.getPackageManager();
                label = SizeFormatter.cleanLabel(pm.getPackageInfo(packageName, 0)
                        .applicationInfo.loadLabel(pm).toString());
            } catch (PackageManager.NameNotFoundException e) {
                return packageName;
            }
        }

        return label;
    }

    public Drawable getIcon() {
        return loadIcon(false, null);
    }

    /**
     * fallback picks what a failed load yields: the supplied fallbackIcon when true, AppManager's
     * default icon when false (getIcon passes false). A Resources.NotFoundException from loadIcon
     * leaves icon null, which reaches the same fallback.
     */
    private Drawable loadIcon(boolean fallback, Drawable fallbackIcon) {
        if (!resolveLabels) {
            return AppManager.getInstance(context).getDefaultIcon();
        }

        Drawable icon = null;
        if (iconRef != null) {
            icon = iconRef.get();
        }

        if (icon == null) {
            try {
                PackageManager pm = context.getPackageManager();
                icon = pm.getPackageInfo(packageName, 0).applicationInfo.loadIcon(pm);
                iconRef = new WeakReference<Drawable>(icon);
            } catch (PackageManager.NameNotFoundException e) {
                icon = fallbackIcon(fallback, fallbackIcon);
            } catch (Resources.NotFoundException e) {

                if (icon == null) {
                    icon = fallbackIcon(fallback, fallbackIcon);
                }
            }
        }
        return icon;
    }

    private Drawable fallbackIcon(boolean fallback, Drawable fallbackIcon) {
        return !fallback ? AppManager.getInstance(context).getDefaultIcon() : fallbackIcon;
    }

    public boolean isSystemApp() {
        // Reads the copied flags, not the systemApp field; FLAG_SYSTEM is bit value 1, so the
        // masked result is exactly 0 or 1.
        return ((flags & ApplicationInfo.FLAG_SYSTEM) == 1);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
