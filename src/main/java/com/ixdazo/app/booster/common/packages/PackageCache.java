/*
 * Keeps a process-wide, in-memory map of installed packages, plus a smaller map of those packages
 * that a listing without the uninstalled flag still returns. Both maps are filled lazily on the
 * first query. A broadcast receiver keeps them current for package add, remove, change and replace
 * events and for external-storage availability. Each event updates the maps under a shared lock
 * and then calls the registered listeners. A separate map holds per-package custom labels and
 * weakly held icons for getDisplayLabel and getIcon. Query methods return new ArrayList copies, so
 * callers may change them freely.
 */
package com.ixdazo.app.booster.common.packages;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.util.AppUtils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class PackageCache {

    /**
     * Set by ensureLoaded on the first load, just before the package maps are built.
     */
    private String signature;

    /**
     * Guards the two package maps during rebuilds, copies and per-event updates. ensureLoaded
     * instead synchronizes on the instance, and Java monitors are reentrant, so nesting the two is
     * allowed.
     */
    private Object lock = new Object();

    /** 监听package事件的监听器 */
    private ArrayList<PackageListener> listeners = new ArrayList<PackageListener>();

    private Context context;
    private PackageManager packageManager;

    private static PackageCache instance = null;
    /**
     * Keyed by package name and includes packages returned with GET_UNINSTALLED_PACKAGES. An empty
     * map is read as "not loaded yet" by ensureLoaded.
     */
    private final HashMap<String, AppInfo> installedPackages = new HashMap<String, AppInfo>();
    /**
     * Holds the same AppInfo objects as installedPackages, so refreshing an entry through one map
     * is visible through the other.
     */
    private final HashMap<String, AppInfo> enabledPackages = new HashMap<String, AppInfo>();

    public interface PackageListener {
        static final int EVENT_PACKAGE_RELOAD = 0;
        static final int EVENT_PACKAGE_ADDED = 1;
        static final int EVENT_PACKAGE_REMOVED = 2;
        static final int EVENT_PACKAGE_CHANGED = 3;
        /** 包icon加载完毕 */
        static final int EVENT_PACKAGE_ICON_LOADED = 4;

        /**
         * packageName is null for whole-cache reloads, and for external-storage events that name
         * more than one package.
         */
        void onPackageEvent(int event, String packageName);
    }

    private PackageCache() {
        // Uses the application object as the context, so the receiver is tied to the process and
        // not to any screen.
        context = BoostApplication.getInstance();
        packageManager = context.getPackageManager();

        // external

        IntentFilter externalFilter = new IntentFilter();
        externalFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);

        context.registerReceiver(packageReceiver, externalFilter);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a "package:" URI, and a filter matches them only when it
        // declares this scheme.
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);
    }

    /**
     * Lazy singleton. The first call registers the receivers but loads no packages until a query
     * calls ensureLoaded.
     */
    public static synchronized PackageCache getInstance() {
        if (instance == null) {
            instance = new PackageCache();
        }
        return instance;
    }

    /**
     * Runs the full scan the first time any query needs data. If the scan yields no packages, the
     * map stays empty and the next call scans again.
     */
    private synchronized void ensureLoaded() {
        if (installedPackages.size() == 0) {
            signature = AppUtils.getAppSignature(context);
            loadPackages();
        }
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                    || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
                onExternalAppsChanged(context, intent);
            } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                refreshEnabledPackages();
            } else {
                String data = intent.getDataString();
                // For data "package:com.example.app", URI.create gives the scheme-specific part
                // "com.example.app".
                URI uri = URI.create(data);
                String pkgName = uri.getSchemeSpecificPart();
                // During an update, Android sends a removed/added pair with EXTRA_REPLACING set to
                // true. Skipping that pair lets ACTION_PACKAGE_REPLACED handle the update once,
                // through onPackageChanged.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
                    onPackageAdded(pkgName);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
                    onPackageRemoved(pkgName);
                } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                        || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

                    onPackageChanged(pkgName);
                }
            }
        }
    };

    /**
     * 通知所有的监听器
     * 
     * @param event 事件类型
     * @param changedPackage 变更的包
     */
    public void notifyListeners(int event, String changedPackage) {
        ArrayList<PackageListener> al;
        synchronized (listeners) {
            al = new ArrayList<PackageListener>(listeners);
        }

        for (PackageListener l : al) {
            l.onPackageEvent(event, changedPackage);
        }
    }

    /**
     * Retrieves package information from the PackageManager, returns null if the package is not found.
     */
    PackageInfo getPackageInfo(String packageName) {
        try {
            return packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES | PackageManager.GET_DISABLED_COMPONENTS);
        } catch (NameNotFoundException e) {
            try {
                return packageManager.getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES | PackageManager.GET_DISABLED_COMPONENTS
                                | PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (NameNotFoundException e1) {
                return null;
            }
        }
    }

    /**
     * Builds both maps in local variables and swaps them in under the lock in one step. Readers
     * therefore see either the old contents or the new ones, and never a half-filled map.
     */
    private void loadPackages() {

        List<PackageInfo> installedPkgs = getInstalledPackages(packageManager,
                PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES);

        HashMap<String, AppInfo> installed = new HashMap<String, AppInfo>();
        for (PackageInfo pi : installedPkgs) {
            AppInfo e = new AppInfo(pi);
            installed.put(e.packageName, e);
        }

        List<PackageInfo> enabled = getInstalledPackages(packageManager,
                PackageManager.GET_DISABLED_COMPONENTS);
        HashMap<String, AppInfo> enabledMap = new HashMap<String, AppInfo>();

        for (PackageInfo pi : enabled) {

            // Reuses the AppInfo already built from the wider list rather than making a second
            // object. Names missing from that list are dropped.
            AppInfo e = installed.get(pi.packageName);
            if (e != null) {
                enabledMap.put(pi.packageName, e);
            }
        }

        synchronized (lock) {
            installedPackages.clear();
            installedPackages.putAll(installed);
            enabledPackages.clear();
            enabledPackages.putAll(enabledMap);
        }
    }

    /**
     * Rebuilds only the enabled map, against the current installed entries. A listed package that
     * is not in installedPackages is left out.
     */
    private void refreshEnabledPackages() {
        List<PackageInfo> enabled = packageManager
                .getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS);
        synchronized (lock) {
            enabledPackages.clear();
            for (PackageInfo pi : enabled) {
                AppInfo e = installedPackages.get(pi.packageName);
                if (e != null) {
                    enabledPackages.put(pi.packageName, e);
                }
            }
        }

        notifyListeners(PackageListener.EVENT_PACKAGE_RELOAD, null);
    }

    /**
     * Passes all=true, so entries are not filtered by AppInfo.isEnabled().
     */
    public static ArrayList<AppInfo> getEnabledPackages() {
        return getInstance().listEnabledPackages(true);
    }

    public static ArrayList<AppInfo> getAllPackages() {
        return getInstance().listAllPackages(true);
    }

    /**
     * With all=false, entries whose isEnabled() is false are also removed from the copy. For
     * example, three entries with one disabled return two.
     */
    public ArrayList<AppInfo> listEnabledPackages(boolean all) {
        ensureLoaded();

        ArrayList<AppInfo> infos;
        synchronized (lock) {
            infos = new ArrayList<AppInfo>(enabledPackages.values());
        }

        if (all) {
            return infos;
        }

        // Remove disabled apps
        for (Iterator<AppInfo> i = infos.iterator(); i.hasNext();) {
            AppInfo info = i.next();
            if (!info.isEnabled()) {
                i.remove();
            }
        }

        return infos;
    }

    /**
     * Same as listEnabledPackages, but it copies from installedPackages, so uninstalled-but-listed
     * packages are included.
     */
    public ArrayList<AppInfo> listAllPackages(boolean all) {
        ensureLoaded();

        ArrayList<AppInfo> infos;
        synchronized (lock) {
            infos = new ArrayList<AppInfo>(installedPackages.values());
        }

        if (all) {
            return infos;
        }

        // Remove disabled apps
        for (Iterator<AppInfo> i = infos.iterator(); i.hasNext();) {
            AppInfo info = i.next();
            if (!info.isEnabled()) {
                i.remove();
            }
        }

        return infos;
    }

    /**
     * 获取指定包的启用状态，出错时返回 PackageManager.COMPONENT_ENABLED_STATE_DISABLED
     */
    public static int getEnabledSetting(String packageName) {
        try {
            return BoostApplication.getInstance().getPackageManager()
                    .getApplicationEnabledSetting(packageName);
        } catch (Exception e) {
            return PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
    }

    /**
     * A null name returns null before any loading. Any other name triggers the first full load if
     * it has not run yet.
     */
    public AppInfo getPackage(String packageName) {
        if (packageName == null) {
            return null;
        }

        ensureLoaded();
        synchronized (lock) {
            return installedPackages.get(packageName);
        }
    }

    /**
     * Turns a cache miss into the checked exception that PackageManager lookups use, and names the
     * package in the message.
     */
    public static AppInfo getPackageOrThrow(String packageName) throws NameNotFoundException {
        AppInfo info = getInstance().getPackage(packageName);
        if (info == null) {
            throw new PackageManager.NameNotFoundException(packageName + " not found!");
        }

        return info;
    }

    /**
     * label holds the label given to setCustomLabel. The icon is held weakly, so it may be
     * reclaimed, and getIcon then loads it again.
     */
    private static final class PackageEntry {
        public String label;
        public WeakReference<Drawable> iconRef;
        /**
         * Becomes true once an icon has been stored. clearIconFlag resets it on removal or change
         * so that getIcon may load the icon again.
         */
        public boolean iconLoaded;
    }

    /**
     * Keyed by package name. Entries are created on demand by updateEntry and are not removed
     * here. A removed package only has its iconLoaded flag cleared, so its custom label remains.
     */
    private HashMap<String, PackageEntry> iconCache = new HashMap<String, PackageEntry>();

    private PackageEntry createEntry(String packageName) {
        PackageEntry entry = new PackageEntry();
        iconCache.put(packageName, entry);
        return entry;
    }

    private PackageEntry findEntry(String packageName) {
        if (packageName == null)
            return null;

        return iconCache.get(packageName);
    }

    /**
     * A null label or icon leaves the stored value as it was. A missing entry is created first, so
     * setCustomLabel(name, null) still adds an empty entry.
     */
    private static PackageEntry updateEntry(PackageEntry entry, String packageName,
            String packageLabel, Drawable icon) {

        if (entry == null) {
            entry = getInstance().createEntry(packageName);
        }

        if (packageLabel != null) {
            entry.label = packageLabel;
        }
        if (icon != null) {
            entry.iconRef = new WeakReference<Drawable>(icon);
            entry.iconLoaded = true;
        }

        return entry;
    }

    /**
     * Falls back to the package name itself, not to the label in the app's manifest.
     */
    static String getDisplayLabel(AppInfo appInfo) {
        String packageName = appInfo.packageName;

        PackageEntry entry = getInstance().findEntry(packageName);
        String label = entry != null ? entry.label : null;
        return label != null ? label : packageName;
    }

    public static void setCustomLabel(String packageName, String label) {
        PackageEntry entry = getInstance().findEntry(packageName);
        updateEntry(entry, packageName, label, null);
    }

    /**
     * The icon is reloaded when the weak reference is empty, or when iconLoaded is false and the
     * AppInfo asks for a refresh. Because && binds tighter than ||, an icon that is still alive
     * but was cleared by a change event is reloaded only if needsIconRefresh() is true.
     */
    public static Drawable getIcon(AppInfo appInfo) {
        String packageName = appInfo.packageName;
        PackageEntry entry = getInstance().findEntry(packageName);

        Drawable icon = entry != null && entry.iconRef != null ? entry.iconRef.get() : null;
        boolean loaded = entry != null && entry.iconLoaded;
        if (icon == null || !loaded && appInfo.needsIconRefresh()) {
            PackageInfo packageInfo = appInfo.getPackageInfo();
            if (packageInfo != null) {
                try {
                    // Any failure while loading leaves icon null, and the code then falls through
                    // to the system default icon.
                    icon = packageInfo.applicationInfo.loadIcon(BoostApplication.getInstance()
                            .getPackageManager());
                } catch (Throwable t) {
                }

                if (icon != null) {
                    // Cache icon
                    updateEntry(entry, packageName, null, icon);
                }

            }
        }

        // The default icon is not cached, so the next call tries the real icon again.
        if (icon == null) {
            Context context = BoostApplication.getInstance();
            icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }

        return icon;
    }

    /**
     * 处理package安装事件
     *
     * @param pkgName the added package name
     */
    public void onPackageAdded(String pkgName) {
        // Loading first matters. If this add landed in the empty map, the map would become
        // non-empty, and ensureLoaded would then skip the full scan for good.
        ensureLoaded();

        PackageInfo pkg = getPackageInfo(pkgName);
        if (pkg == null) {
            return;
        }

        synchronized (lock) {
            AppInfo e = new AppInfo(pkg);
            installedPackages.put(e.packageName, e);

            // 是否启用直接加入 "启用包名集合中"
            if (e.getFlags() > 0L) {
                enabledPackages.put(e.packageName, e);
            }
        }

        notifyListeners(PackageListener.EVENT_PACKAGE_ADDED, pkgName);
    }

    /**
     * 处理package卸载事件
     *
     * @param pkgName the removed package name
     */
    public void onPackageRemoved(String pkgName) {
        // Loads first for the same reason as onPackageAdded. The icon entry and any custom label
        // are kept; only the loaded flag is reset.
        ensureLoaded();

        synchronized (lock) {
            installedPackages.remove(pkgName);
            enabledPackages.remove(pkgName);

            clearIconFlag(pkgName);
        }

        notifyListeners(PackageListener.EVENT_PACKAGE_REMOVED, pkgName);
    }

    private void clearIconFlag(String packageName) {
        if (packageName == null)
            return;

        PackageEntry entry = iconCache.get(packageName);
        if (entry != null) {
            entry.iconLoaded = false;
        }
    }

    /**
     * Removes the package and then rebuilds it from a fresh lookup. If the lookup fails, the
     * method returns from inside the lock without notifying anyone, and the package is left absent
     * from both maps.
     */
    public void onPackageChanged(String pkgName) {
        ensureLoaded();
        boolean iconLoaded = false;

        synchronized (lock) {
            installedPackages.remove(pkgName);
            enabledPackages.remove(pkgName);

            clearIconFlag(pkgName);

            PackageInfo pkg = getPackageInfo(pkgName);
            if (pkg == null) {
                return;
            }

            AppInfo e = new AppInfo(pkg);
            // Reads the new AppInfo's iconLoaded field inside the lock, so it can decide the
            // second event after the lock is released.
            iconLoaded = e.iconLoaded;
            installedPackages.put(e.packageName, e);

            // 是否启用直接加入 "启用包名集合中"
            if (e.getFlags() > 0L) {
                enabledPackages.put(e.packageName, e);
            }
        }

        // 通知所有的监听器
        notifyListeners(PackageListener.EVENT_PACKAGE_CHANGED, pkgName);

        // 图标加载完毕
        if (iconLoaded) {
            notifyListeners(PackageListener.EVENT_PACKAGE_ICON_LOADED, pkgName);
        }
    }

    /**
     * 处理是否支持sdcard上的包
     */
    private void onExternalAppsChanged(Context context, Intent intent) {
        String[] changedPkgList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);

        if (changedPkgList == null || changedPkgList.length == 0) {
            return;
        }

        ensureLoaded();

        boolean internal = Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(intent.getAction());

        synchronized (lock) {
            for (String name : changedPkgList) {
                // getPackage takes the lock again and ensureLoaded's monitor. Both are reentrant,
                // so this nested call does not block.
                AppInfo e = getPackage(name);
                if (e != null) {
                    e.refresh();
                    if (internal) {
                        enabledPackages.put(name, e);
                    } else {
                        enabledPackages.remove(name);
                    }
                }
            }
        }

        // A list of one package reports that name. A list of three reports null, which means
        // "reload everything".
        notifyListeners(PackageListener.EVENT_PACKAGE_RELOAD,
                changedPkgList.length == 1 ? changedPkgList[0] : null);
    }

    /**
     * Any failure becomes an empty list. loadPackages then leaves the cache empty, and
     * ensureLoaded retries on the next query.
     */
    private static List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
        List<PackageInfo> packages = null;
        try {
            packages = packageManager.getInstalledPackages(flags);
        } catch (Throwable e) {
        }
        if (packages == null) {
            packages = Collections.emptyList();
        }
        return packages;
    }

}
