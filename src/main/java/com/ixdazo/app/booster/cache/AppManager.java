/*
 * Keeps a process-wide cache of installed packages keyed by package name, kept in step with the
 * system through a broadcast receiver registered in the constructor. The map is filled lazily by
 * loadInstalledPackages on the first lookup or event. The map and its indexes (uid to package set,
 * package to uid, system-app uids) change only while the apps monitor is held. Package and
 * external-storage broadcasts update the map, call the optional AppChangeListener, then post typed
 * events to a dedicated worker thread, which delivers them to weakly held EventListeners.
 */
package com.ixdazo.app.booster.cache;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppManager {

    /**
     * <p>Call back class for receiving system events about packages.</p>
     */
    public interface EventListener {
        /**
         * Invoked on the AppManagerWorker thread, not on the thread that received the broadcast.
         */
        void onEvent(AppEvent event);
    }

    /**
     * <p>Class of events.</p>
     */
    public static class AppEvent {
        /**
         * Codes set by AppManager: 2 added, 3 removed, 4 replaced, 5 changed, 6 external-storage
         * availability.
         */
        public int type;

        @Override
        public String toString() {
            return "type: " + type;
        }
    }

    /** <p>Event fired when package is added, removed, updated or changed.</p> */
    public static class PackageEvent extends AppEvent {
        public String packageName;
        public int uid;

        public static PackageEvent create(int type, String packageName, int uid) {
            PackageEvent event = new PackageEvent();
            event.type = type;
            event.packageName = packageName;
            event.uid = uid;
            return event;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * <p>Event fired when external applications become available or unavailable.</p>
     *
     * External applications are applications on the external storage.
     */
    public static class ExternalAppsEvent extends AppEvent {
        public boolean available;
        public String[] packageNames;
        public int[] uids;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * volatile so the unsynchronized first check in getInstance sees a fully constructed instance.
     */
    private static volatile AppManager instance;
    private Context context;
    private PackageManager packageManager;
    private String packageName;
    private AtomicBoolean initialized;
    private HashMap<String, AppInfo> apps;
    /**
     * Maps a uid to every package name seen with it; packages sharing a user id, for example two
     * apps on uid 10050, land in one set.
     */
    private SparseArray<HashSet<String>> uidPackages;
    private HashMap<String, Integer> packageUids;
    /**
     * Filled only during the initial load, when indexPackage runs with updateSystem true.
     */
    private HashSet<Integer> systemUids;
    /**
     * Entries hold listeners weakly; notifyListeners prunes those whose referent has been
     * collected.
     */
    private ArrayList<ListenerEntry> listeners;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppManager.this.onBroadcast(context, intent);
        }
    };

    private HandlerThread workerThread;
    /**
     * Bound to workerThread's looper; events posted here are delivered in posting order, away from
     * the broadcast thread.
     */
    private Handler workerHandler;
    private String locale;
    private Drawable defaultIcon;
    private AppChangeListener listener;

    /**
     * Runs once per process, so the worker thread and both receiver registrations last for the
     * process lifetime.
     */
    private AppManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        packageName = context.getPackageName();
        initialized = new AtomicBoolean(false);
        apps = new HashMap<>();
        uidPackages = new SparseArray();
        packageUids = new HashMap<>();
        systemUids = new HashSet<>();
        listeners = new ArrayList();

        workerThread = new HandlerThread("AppManagerWorker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // Package actions carry a package: data URI, so the filter needs the "package" scheme or
        // it would match none of them.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        context.registerReceiver(receiver, packageFilter);
        // External-apps broadcasts carry no data URI, so they need a separate filter without a
        // scheme.
        IntentFilter externalFilter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        context.registerReceiver(receiver, externalFilter);
    }

    /**
     * Double-checked locking; the application context is stored, and the context passed on any
     * later call is ignored.
     */
    public static AppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Receiver callbacks run on the main thread. External-storage actions are handled first
     * because they have no data string to parse.
     */
    private void onBroadcast(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action) ||
                Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            onExternalApps(context, intent);
            return;
        }

        // For data "package:com.example" the scheme-specific part is "com.example".
        String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        // During an update the system also sends REMOVED and ADDED with EXTRA_REPLACING true;
        // those are skipped so that an update is handled once, as REPLACED.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            onPackageAdded(packageName, uid);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            onPackageRemoved(packageName, uid);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            onPackageReplaced(packageName, uid);
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            onPackageChanged(packageName, uid);
        }
    }

    /**
     * Loaded on first request and then shared by every AppInfo fallback.
     */
    public Drawable getDefaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }

        return defaultIcon;
    }

    /**
     * Callers hold the apps lock. The empty-map check makes this a one-time fill, which also
     * reruns if the map ever becomes empty again.
     */
    private void loadInstalledPackages() {
        if (apps.size() == 0) {
            if (locale == null) {
                locale = context.getResources().getConfiguration().locale.toString();
            }

            for (PackageInfo pi : packageManager.getInstalledPackages(0)) {
                AppInfo wrapper = new AppInfo(context, pi);
                apps.put(pi.packageName, wrapper);
                indexPackage(pi.packageName, wrapper, true);
            }

            // The second pass adds packages that are uninstalled but still have data kept; entries
            // found in the first pass are left unchanged.
            for (PackageInfo pi : packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)) {
                if (!apps.containsKey(pi.packageName)) {
                    AppInfo wrapper = new AppInfo(context, pi);
                    apps.put(pi.packageName, wrapper);
                    indexPackage(pi.packageName, wrapper, true);
                }
            }
        }
    }

    /**
     * Packages with uid -1 are not indexed at all; system uids are recorded only when updateSystem
     * is true.
     */
    private void indexPackage(String packageName, AppInfo wrapper, boolean updateSystem) {
        int uid = wrapper.getUid();
        if (uid != -1) {
            HashSet<String> packages = uidPackages.get(uid);
            if (packages == null) {
                packages = new HashSet<String>();
                uidPackages.append(uid, packages);
            }

            packages.add(packageName);
            packageUids.put(packageName, uid);
            if (updateSystem) {
                if(wrapper.isSystemApp()) {
                    systemUids.add(uid);
                }
            }
        }

    }
    /**
     * Only the uid's package set is changed; packageUids and systemUids keep their entries, and an
     * emptied set stays in uidPackages.
     */
    private void unindexPackage(String packageName, int uid) {
        HashSet<String> packages = this.uidPackages.get(uid);
        if (packages != null) {
            packages.remove(packageName);
        }
    }

    /**
     * Triggers the initial load, then filters the result. apkExists true hides packages whose APK
     * was missing at load time or that were marked unavailable on external storage; enabled true
     * hides disabled packages. Example: (name, true, false) for an app on unmounted storage
     * returns null.
     */
    public AppInfo getPackageFiltered(String packageName, boolean apkExists, boolean enabled) {
        synchronized (this.apps) {
            loadInstalledPackages();
            AppInfo appInfo = apps.get(packageName);
            if (appInfo != null) {
                if (apkExists && !appInfo.apkExists) {
                    appInfo = null;
                } else if (enabled && !appInfo.isEnabled()) {
                    appInfo = null;
                }
            }
            return appInfo;
        }
    }

    /**
     * Unfiltered, so disabled packages and packages uninstalled with data kept are also returned.
     */
    public AppInfo getPackage(String packageName) {
        return getPackageFiltered(packageName, false, false);
    }

    /**
     * Delivery is asynchronous: the broadcast path returns before any listener runs.
     */
    private void dispatchEvent(AppEvent event) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.this.notifyListeners(event);
            }
        });
    }

    /**
     * Takes a snapshot under the listeners lock and calls listeners outside it, so a listener can
     * run without holding that lock. Paused entries are skipped.
     */
    private void notifyListeners(AppEvent event) {
        ArrayList<ListenerEntry> run = new ArrayList<>();
        synchronized (listeners) {
            int count = 0;
            // The index advances only when an entry is kept, because remove shifts the next entry
            // into the current slot.
            while (count < listeners.size()) {
                ListenerEntry entry = listeners.get(count);
                EventListener listener = entry.listener.get();
                if (listener == null) {
                    listeners.remove(count);
                } else {
                    run.add(entry);
                    count += 1;
                }
            }
        }
        // The referent is read again because it may have been collected after the snapshot was
        // taken.
        for(ListenerEntry entry : run) {
            if (!entry.paused) {
                EventListener listener = entry.listener.get();
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        }
    }

    /**
     * Retries with GET_UNINSTALLED_PACKAGES so that packages present only with their data kept
     * still resolve; returns null if neither lookup finds the package.
     */
    private AppInfo loadPackage(String packageName) {
        try {
            PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
            return new AppInfo(context, pi);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                PackageInfo pi = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return new AppInfo(context, pi);
            } catch (PackageManager.NameNotFoundException e1) {
                return null;
            }
        }
    }

    /**
     * The PackageManager lookup runs before the lock is taken, so the lock covers only the map
     * updates; no event is sent when the package cannot be resolved.
     */
    private void onPackageAdded(String packageName, int uid) {
        AppInfo wrapper = loadPackage(packageName);
        if (wrapper == null) {
            return;
        }

        synchronized (apps) {
            // Must come before put: once the map is non-empty the full load would never run, and
            // the cache would hold only this one package.
            loadInstalledPackages();
            apps.put(packageName, wrapper);
            indexPackage(packageName, wrapper, false);
        }

        // type 2: package added
        dispatchEvent(PackageEvent.create(2, packageName, uid));
    }

    /**
     * Removes the package and notifies even when it was never cached, so event 3 is always sent.
     */
    private void onPackageRemoved(String packageName, int uid) {
        synchronized (this.apps) {
            loadInstalledPackages();
            apps.remove(packageName);
            unindexPackage(packageName, uid);
            if (listener != null) {
                listener.onPackageRemoved(packageName);
            }
        }

        // type 3: package removed
        dispatchEvent(PackageEvent.create(3, packageName, uid));
    }

    /**
     * The wrapper is replaced, but the indexes are left as they were, so the uid entries from
     * before the update remain.
     */
    private void onPackageReplaced(String packageName, int uid) {
        AppInfo wrapper = loadPackage(packageName);
        if (wrapper == null) {
            return;
        }
        synchronized (apps) {
            loadInstalledPackages();
            apps.put(packageName, wrapper);
            if (listener != null) {
                listener.onPackageUpdated(packageName);
            }
        }
        // type 4: package replaced
        dispatchEvent(PackageEvent.create(4, packageName, uid));
    }

    /**
     * No initial load happens here: if the map is still empty or lacks the package, the change is
     * dropped and no event is sent.
     */
    private void onPackageChanged(String packageName, int uid) {
        AppInfo wrapper = null;
        synchronized (apps) {
            wrapper = apps.get(packageName);
        }

        if (wrapper == null) {
            return;
        }
        wrapper.updateEnabledState();

        // type 5: package changed
        dispatchEvent(PackageEvent.create(5, packageName, uid));
    }

    /**
     * Both extras must be present and non-empty, or the broadcast is ignored.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void onExternalApps(Context context, Intent intent) {
        String[] packageNames = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
        int[] uids = intent.getIntArrayExtra(Intent.EXTRA_CHANGED_UID_LIST);
        if (packageNames == null || packageNames.length == 0 || uids == null || uids.length == 0) {
            return;
        }
        boolean available = Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(intent.getAction());
        synchronized (apps) {
            loadInstalledPackages();

            // Available packages are reloaded and indexed. Unavailable ones stay cached but with
            // apkExists false, which getPackageFiltered can then filter out.
            for (String packageName : packageNames) {
                if (available) {
                    AppInfo wrapper = loadPackage(packageName);
                    if (wrapper != null) {
                        apps.put(packageName, wrapper);
                        indexPackage(packageName, wrapper, false);
                    }
                } else {
                    AppInfo wrapper = apps.get(packageName);
                    if (wrapper != null) {
                        wrapper.apkExists = false;
                    }
                }
            }
        }

        ExternalAppsEvent event = new ExternalAppsEvent();
        // type 6: external applications availability changed
        event.type = 6;
        event.available = available;
        event.packageNames = packageNames;
        event.uids = uids;
        dispatchEvent(event);
    }

    /**
     * A paused entry stays registered and is pruned like any other, but it receives no events.
     */
    private static class ListenerEntry {
        WeakReference<EventListener> listener;
        boolean paused;
    }
}
