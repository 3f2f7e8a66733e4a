/*
 * Builds the app lists, size estimates and notification groups that the booster screens display,
 * and keeps a per-package run-type table. loadUserApps picks its data source by API level, writes
 * the result sorted by size into a shared static list and returns that list. loadLauncherApps
 * builds a name-sorted launcher list. Below API 26 it requests sizes asynchronously, and
 * PackageSizeObserver callbacks later edit that same list under the instance lock and push copies
 * to the AppListListener. The notification loaders turn NotificationDao JSON records into flat or
 * per-package lists. The singleton loads the "apprunning" table into runningTypes,
 * refreshRunningTypes adds killable packages to it, and onAppStopped removes entries and tells
 * RunningAppListeners.
 */
package com.ixdazo.app.booster.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.model.AppInfo;
import com.ixdazo.app.booster.model.AppNotification;
import com.ixdazo.app.booster.model.AppEntry;
import com.ixdazo.app.booster.model.ProcessInfo;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.config.AppConfig;
import com.ixdazo.app.booster.common.DatabaseHelper;
import com.ixdazo.app.booster.common.packages.PackageCache;
import com.ixdazo.app.booster.data.NotificationDao;
import com.nxtools.app.cn3.booster.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Mixes static helpers and static result lists with one lazily built instance. Several loaders
 * clear and refill a static list and return that same object, so a later call changes what an
 * earlier caller is holding.
 */
public class AppTaskUtils {

    /**
     * Created by getInstance on first use. onAppStarted and removeRunningApp check it for null, so
     * they do nothing until getInstance has run once.
     */
    private static AppTaskUtils instance;
    /**
     * Refilled by every loadUserApps call and returned directly, not as a copy.
     */
    private static List<AppInfo> cachedUserApps = new ArrayList<>();
    /**
     * Refilled by loadNotifications under the class lock, because that method is static
     * synchronized.
     */
    private static List<AppNotification> notifications = new ArrayList<>();
    /**
     * Holds one AppEntry per package, rebuilt by loadAppNotifications under the class lock.
     */
    private static List<AppEntry> appNotifications = new ArrayList<>();
    /**
     * Shared between loadLauncherApps and PackageSizeObserver callbacks, which both lock on the
     * AppTaskUtils instance before touching it.
     */
    private static List<AppInfo> launcherApps = new ArrayList<>();
    /**
     * Single slot. PackageSizeObserver hands it a fresh copy of launcherApps after each size
     * result.
     */
    private AppListListener listener;
    /**
     * Opened for each read or delete of the "apprunning" table. Every use shown closes the
     * database again afterwards.
     */
    private final DatabaseHelper dbHelper;
    /**
     * Maps a package name to its run type. Values come from the table in the constructor, or are 1
     * or -1 from computeRunType. Most accesses lock on the map itself.
     */
    private final HashMap<String, Integer> runningTypes = new HashMap<>();
    /**
     * Iterated under its own lock, so the listener calls run on whichever thread reports the start
     * or stop.
     */
    private final ArrayList<RunningAppListener> runningListeners = new ArrayList<>();

    /**
     * Case-insensitive alphabetical order on appName. The identity check returns 0 without reading
     * the names.
     */
    public static final Comparator<AppInfo> BY_NAME = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            if (lhs == rhs) {
                return 0;
            } else {
                return lhs.appName.compareToIgnoreCase(rhs.appName);
            }
        }
    };

    /**
     * This orders from largest to smallest memorySize. Equal sizes compare as equal.
     */
    public static final Comparator<AppInfo> BY_SIZE = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            if (lhs == rhs) {
                return 0;
            } else if (lhs.memorySize == rhs.memorySize) {
                return 0;
            } else if (lhs.memorySize >= rhs.memorySize) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Newest first. A notification posted at 2000 sorts before one posted at 1000, and equal times
     * compare as equal.
     */
    public static final Comparator<AppNotification> BY_POST_TIME = new Comparator<AppNotification>() {
        @Override
        public int compare(AppNotification lhs, AppNotification rhs) {
            if (lhs == rhs) {
                return 0;
            } else if (lhs.getPostTime() == rhs.getPostTime()) {
                return 0;
            } else if (lhs.getPostTime() >= rhs.getPostTime()) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Orders by firstInstallTime, most recently installed first.
     */
    public static final Comparator<AppInfo> BY_INSTALL_TIME = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            if (lhs == rhs) {
                return 0;
            } else if (lhs.installTime == rhs.installTime) {
                return 0;
            } else if (lhs.installTime >= rhs.installTime) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Orders by totalSize, largest first. loadLauncherApps fills that field with app, data and
     * cache bytes added together.
     */
    public static final Comparator<AppInfo> BY_CACHE_SIZE = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            if (lhs == rhs) {
                return 0;
            } else if (lhs.totalSize == rhs.totalSize) {
                return 0;
            } else if (lhs.totalSize >= rhs.totalSize) {
                return -1;
            } else {
                return 1;
            }
        }
    };
    /**
     * isSystemPackage treats entries ending in "." as prefixes and all others as exact names. So
     * "com.android.providers.media" matches the first entry, while "android" matches only the name
     * "android" itself.
     */
    private static final String[] SYSTEM_PACKAGE_PREFIXES = new String[] {
            "com.android.providers.", "system", "com.android.phone", "android",
            "com.android.systemui","com.android.defcontainer", "com.google.android.gsf.login",
            "com.google.android.partnersetup", "com.google.android.backuptransport" };
    private static String[] reservedPackages = new String[0];
    /**
     * isExtraWhitelisted compares names against this array exactly. As initialised the array is
     * empty, so that check fails for every name.
     */
    private static String[] extraWhitelist = new String[0];

    /**
     * Chooses its source by API level. On 26+ it lists installed non-system packages and measures
     * storage. On 24 and 25 it lists running services. Below that it scans /proc. The two older
     * paths merge processes of one package into a single entry with summed memory.
     */
    public List<AppInfo> loadUserApps(Context context) {

        Context appContext = context.getApplicationContext();
        List<AppInfo> list = new ArrayList<>();
        PackageManager pm = appContext.getPackageManager();

        long sizeSum = 0;
        List<PackageInfo> packageInfos;
        // On 26+, a package passes only if it lacks FLAG_SYSTEM and its name contains neither
        // "com.google" nor "com.android" anywhere. The app's own package is skipped as well.
        if (Build.VERSION.SDK_INT >= 26) {
            packageInfos = appContext.getPackageManager()
                    .getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo p = packageInfos.get(i);
                if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) &&
                        (!p.packageName.contains("com.google"))&&
                        (!p.packageName.contains("com.android"))) {
                    AppInfo appInfo = new AppInfo();
                    // The AppInfo created just above is simply dropped when the package is this
                    // app itself.
                    if (p.packageName.equals(appContext.getPackageName())) {
                        continue;
                    }

                    appInfo.packageName = p.packageName;
                    ApplicationInfo appProcessInfo;
                    try {
                        // A package removed between listing and lookup throws
                        // NameNotFoundException here. The list.add below is then skipped, so that
                        // package is left out.
                        appProcessInfo = pm.getApplicationInfo(appInfo.packageName, 0);
                        appInfo.icon = appProcessInfo.loadIcon(pm);
                        appInfo.appName = (appProcessInfo.loadLabel(pm) == null) ? "" : appProcessInfo.loadLabel(pm).toString();
                        appInfo.applicationInfo = appProcessInfo;
                        // Without usage access, memorySize keeps its default and sizeSum stays 0.
                        // The entry is still added below.
                        if (isUsageStatsGranted(appContext)) {
                            long storageSize = getAppStorageSize(appContext, appProcessInfo);
                            if (Math.abs(storageSize) > 1024) {
                                // Sizes above 1024 are stored in KB and smaller ones stay in
                                // bytes. For example, 5242880 bytes becomes 5120. The division
                                // comes before the int cast, so sizes past 2 GiB do not wrap.
                                appInfo.memorySize = Math.abs((int) (Math.abs(storageSize) / 1024));
                            } else {
                                appInfo.memorySize = Math.abs((int) Math.abs(storageSize));
                            }
                            // sizeSum adds up the converted values, so it uses the same units as
                            // memorySize for the proportional split below.
                            sizeSum += appInfo.memorySize;
                        }
                        list.add(appInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // Only the first 100 running services are returned. The map m keeps a running memory
            // total per package across that package's services.
            if (Build.VERSION.SDK_INT >= 24) {
                ActivityManager tm = (ActivityManager) appContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> servicelist = tm
                        .getRunningServices(100);
                Map<String, Integer> m = new HashMap<String, Integer>();
                for (ActivityManager.RunningServiceInfo service : servicelist) {

                    AppInfo appInfo = new AppInfo();
                    // If the package lookup fails, icon and appName stay unset, but the entry can
                    // still pass the filters below and be listed.
                    appInfo.packageName = service.service.getPackageName();
                    appInfo.pid = service.pid;
                    appInfo.uid = service.uid;
                    ApplicationInfo appProcessInfo;
                    try {
                        appProcessInfo = pm.getApplicationInfo(appInfo.packageName, 0);
                        appInfo.icon = appProcessInfo.loadIcon(pm);
                        appInfo.appName = (appProcessInfo.loadLabel(pm) == null) ? ""
                                : appProcessInfo.loadLabel(pm).toString();
                        appInfo.applicationInfo = appProcessInfo;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Together with the uid < 10000 check below, only app uids of 10000 and up get
                    // through.
                    if (appInfo.uid >= 1000 && appInfo.uid <= 9999) {
                        continue;
                    }

                    if (appInfo.packageName == null) {
                        continue;
                    }
                    if (appInfo.uid < 10000) {
                        continue;
                    }

                    // The startsWith("android") test also drops names such as "android.ext".
                    if (appInfo.packageName.contains("com.google")||appInfo.packageName.contains("com.android")||appInfo.packageName.startsWith("android")) {
                        continue;
                    }
                    if (appInfo.packageName.equals(appContext.getPackageName())) {
                        continue;
                    }
                    int memSize = MemoryUtils.getProcessMemory(appContext, appInfo.pid);

                    // The first service of a package adds its entry to the list. Later services
                    // only raise the total in m. For example, services reporting 3000 and 2000 for
                    // one package leave 5000.
                    if (m.containsKey(appInfo.packageName)) {
                        memSize += m.get(appInfo.packageName);
                    } else {
                        list.add(appInfo);
                    }
                    // Unknown sizes get a random estimate of 5-15 MB
                    if (memSize == 0) {
                        // Math.random() lies in [0, 1), so the cast yields 5120 to 15359. Because
                        // the estimate is stored in m, a later service of the same package adds
                        // its real value on top of it.
                        memSize = (int) (1024 * (Math.random() * 10.0f + 5.0f));
                    }
                    m.put(appInfo.packageName, memSize);
                }
                // Each listed package had m.put run in the same iteration that added it, so every
                // entry finds its total here.
                for (AppInfo appInfo : list) {
                    appInfo.memorySize = m.get(appInfo.packageName);
                }
            } else {
                // Below API 24, each numeric directory under /proc is treated as a pid.
                File root = new File("/proc");
                Map<String, Integer> m = new HashMap<String, Integer>();
                File[] files = root.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        int pid;
                        try {
                            // Names that are not numbers are skipped.
                            pid = Integer.parseInt(file.getName());
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        try {
                            // A ProcessParseException or IOException raised for this pid skips it
                            // without stopping the scan.
                            ProcessInfo info = new ProcessInfo(pid);
                            if (info.uid >= 1000 && info.uid <= 9999) {
                                continue;
                            }

                            // Process names with a colon, such as a package's ":remote" process,
                            // are skipped, so only main processes count toward a package.
                            if (info.name.contains(":")) {
                                continue;
                            }

                            // Only packages with a launch intent are kept, so background-only
                            // packages never appear on this path.
                            if (pm.getLaunchIntentForPackage(info.getPackageName()) == null) {
                                continue;
                            }

                            if (info.uid < 10000) {
                                continue;
                            }

                            if (info.getPackageName().contains("com.google")||info.getPackageName().contains("com.android")||info.getPackageName().startsWith("android")) {
                                continue;
                            }
                            if (info.getPackageName().equals(appContext.getPackageName())) {
                                continue;
                            }
                            AppInfo appInfo = new AppInfo();
                            appInfo.pid = pid;
                            appInfo.packageName = info.getPackageName();
                            appInfo.uid = info.uid;
                            ApplicationInfo appProcessInfo;
                            try {
                                appProcessInfo = pm.getApplicationInfo(appInfo.packageName, 0);
                                appInfo.icon = appProcessInfo.loadIcon(pm);
                                appInfo.appName = (appProcessInfo.loadLabel(pm) == null) ? ""
                                        : appProcessInfo.loadLabel(pm).toString();
                                appInfo.applicationInfo = appProcessInfo;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Summed per package and given the random fallback exactly as in the
                            // API 24 path above.
                            int memSize = MemoryUtils.getProcessMemory(appContext, info.pid);

                            if (m.containsKey(appInfo.packageName)) {
                                memSize += m.get(appInfo.packageName);
                            } else {
                                list.add(appInfo);
                            }

                            // Unknown sizes get a random estimate of 5-15 MB
                            if (memSize == 0) {
                                memSize = (int) (1024 * (Math.random() * 10.0f + 5.0f));
                            }

                            m.put(appInfo.packageName, memSize);

                        } catch (ProcessInfo.ProcessParseException e) {
                            continue;
                        } catch (IOException e) {
                            Log.e("AppTaskUtils",
                                    String.format("Error reading from /proc/%d.", pid));
                            continue;
                        }
                    }
                }
                for (AppInfo appInfo : list) {
                    appInfo.memorySize = m.get(appInfo.packageName);
                }
            }
        }

        // Only the 26+ path turns storage sizes into memory shares. The older paths already hold
        // per-process memory figures.
        if (Build.VERSION.SDK_INT >= 26) {
            // Spread the total memory over the apps in proportion to their storage size
            for (int i = 0; i < list.size(); i++) {
                AppInfo info = list.get(i);
                // MemoryUtils.getMemoryInfo is called again for each app, and only its first
                // element is used.
                int[] m = MemoryUtils.getMemoryInfo();

                // memorySize holds each app's storage size and sizeSum is their sum, so every app
                // gets its share of m[0]. For example, 200 out of a sizeSum of 1000 with m[0] of
                // 4000 gives 800. When usage access is missing, both are 0, the float 0/0 is NaN,
                // and the int cast turns it into 0.
                info.memorySize = (int) ((float) info.memorySize / (float) sizeSum * m[0]);
                if (info.memorySize == 0) {
                    // -1 marks an app whose share truncated to 0. BY_SIZE puts it after every
                    // positive size. Without usage access, every app on this path ends up at -1.
                    info.memorySize = -1;
                }
            }
        }
        // The list is sorted before it is copied into the shared cache, so callers get it already
        // ordered by size.
        Collections.sort(list, BY_SIZE);
        cachedUserApps.clear();
        cachedUserApps.addAll(list);

        return cachedUserApps;
    }

    /**
     * A BitmapDrawable returns the bitmap it holds. Any other drawable is drawn into a new
     * ARGB_8888 bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof PictureDrawable) {
            PictureDrawable pictureDrawable = (PictureDrawable) drawable;
            // The bitmap uses the picture's intrinsic width and height as they are.
            Bitmap bitmap = Bitmap.createBitmap(
                    pictureDrawable.getIntrinsicWidth(),
                    pictureDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(pictureDrawable.getPicture());
            return bitmap;
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // A drawable with no intrinsic size, such as a ColorDrawable reporting -1, still gets
            // a 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : 1,
                    height > 0 ? height : 1,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The drawable is stretched to the whole bitmap. As a side effect, its own bounds are
            // changed.
            drawable.setBounds(0, 0, canvas.getWidth(),
                    canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }

    }

    /**
     * Uses 1024-based units and two decimals above one kilobyte. For example, 512 gives "512B",
     * 1536 gives "1.50KB" and 5242880 gives "5.00MB".
     */
    public static String formatSize(long size) {
        StringBuilder builder = new StringBuilder();
        double s_size;
        String unit;

        if (size < 1024)
            return builder.append(size).append("B").toString();
        if (size < 1048576) {
            s_size = ratio(size, 1024);
            unit = "KB";
        } else if (size < 1073741824) {
            s_size = ratio(size, 1048576);
            unit = "MB";
        } else {
            s_size = ratio(size, 1073741824);
            unit = "GB";
        }

        return builder.append(formatDouble(s_size)).append(unit).toString();
    }

    public static String formatDouble(double number) {
        // String.format uses the default locale, so some locales print a comma, as in "1,50".
        return String.format("%.2f", number);
    }

    /**
     * Called by notifyAppStarted and onAppStopped while the runningListeners lock is held, on the
     * thread that reported the change.
     */
    public interface RunningAppListener {
        void onStarted(String packageName);

        void onStopped(String packageName);
    }

    /**
     * Receives a new list copy after each size callback, so it never shares launcherApps itself.
     */
    public interface AppListListener {
        void onAppsUpdated(List<AppInfo> apps);
    }

    /**
     * Holds the lock the size callbacks take, and hands back a copy, so no caller shares the list
     * those callbacks change.
     */
    public synchronized List<AppInfo> loadLauncherApps(Context mContext, PackageManager pm, boolean includeSystemApps) {
        if (DebugConfig.DEBUG)
            Log.d("AppTaskUtils", " ===========GET ALL APPS");
        // The shared list is cleared first. If something throws part way, the entries added so far
        // are what gets copied and returned.
        launcherApps.clear();
        try {
            // Yields one ResolveInfo per launcher activity, so a package with two launcher
            // activities is listed twice.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> resolveinfoList = pm
                    .queryIntentActivities(intent, 0);

            for (ResolveInfo resolveInfo : resolveinfoList) {
                ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
                // System apps are dropped unless includeSystemApps is set. The app's own package is
                // always dropped.
                if(!includeSystemApps) {
                    if (((info != null) && ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0))||info.packageName.equals(mContext.getPackageName())) {
                        continue;
                    }

                }
                if (info.packageName.equals(mContext.getPackageName())) {
                    continue;
                }
                if (DebugConfig.DEBUG) {
                    Log.d("AppTaskUtils", "packageName:" + info.packageName);
                }
                AppInfo appInfo = new AppInfo();

                appInfo.applicationInfo = info;
                appInfo.icon = info.loadIcon(pm);
                appInfo.packageName = info.packageName;

                appInfo.appName = (info.loadLabel(pm) == null) ? "" : info
                        .loadLabel(pm).toString();

                // A NameNotFoundException here goes to the outer catch. That ends the loop and
                // skips both the size requests and the sort.
                PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
                appInfo.installTime = packageInfo.firstInstallTime;
                final String apkPath = info.sourceDir;
                File apkFile = new File(apkPath);

                // On 26+ without usage access, totalSize stays 0.
                if (Build.VERSION.SDK_INT >= 26 && isUsageStatsGranted(mContext)) {
                    appInfo.totalSize = getAppStorageSize(mContext, info);
                }

                launcherApps.add(appInfo);
            }
            // Before API 26 sizes arrive asynchronously through PackageSizeObserver
            if (Build.VERSION.SDK_INT < 26) {
                // requestPackageSize rethrows when reflection fails. The outer catch then stops
                // further requests, and the list is returned unsorted.
                for (AppInfo appInfo : launcherApps) {
                    requestPackageSize(mContext, appInfo.packageName);
                }
            }
            // Later size callbacks update totalSize in place but do not re-sort, so name order is
            // kept.
            Collections.sort(launcherApps, BY_NAME);
        } catch (Exception e) {
            if (DebugConfig.DEBUG)
                Log.d("AppTaskUtils", "exception:" + e.getMessage());
        }
        return new ArrayList<>(launcherApps);
    }

    /**
     * Asks StorageStatsManager for the stats of the app's uid on its own storage volume and adds
     * app, data and cache bytes. Stats are kept per uid, so packages that share a uid each report
     * the combined figure.
     */
    private long getAppStorageSize(Context mContext, ApplicationInfo applicationInfo) throws IOException {
        StorageStatsManager storageStatsManager =
                (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager =
                (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        StorageStats storageStats =
                storageStatsManager.queryStatsForUid(applicationInfo.storageUuid, applicationInfo.uid);
        return storageStats.getDataBytes() + storageStats.getCacheBytes() + storageStats.getAppBytes();
    }

    /**
     * Below API 26 it returns true without checking. Otherwise it reads the usage-stats app op for
     * this app. MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission check, and any other
     * mode counts as granted only when it is MODE_ALLOWED, so MODE_IGNORED or MODE_ERRORED give
     * false.
     */
    public static boolean isUsageStatsGranted(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }

        AppOpsManager appOps = (AppOpsManager)
                context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_DEFAULT ?
                (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                        == PackageManager.PERMISSION_GRANTED) : (mode == AppOpsManager.MODE_ALLOWED);
    }
    /**
     * Finds getPackageSizeInfo(String, IPackageStatsObserver) on the PackageManager by reflection
     * and invokes it with a new PackageSizeObserver, which gets the result later. A null name does
     * nothing.
     */
    public void requestPackageSize(Context mContext, String pkgName)
            throws Exception {
        if (pkgName != null) {
            PackageManager pm = mContext.getPackageManager();
            try {
                Method getPackageSizeInfo = pm.getClass().getMethod(
                        "getPackageSizeInfo",
                        new Class[] { String.class,
                                IPackageStatsObserver.class });
                getPackageSizeInfo.invoke(pm,
                        new Object[] { pkgName, new PackageSizeObserver() });
            } catch (Exception e) {
                // Every failure, including one thrown by the invoked method, logs this same text
                // before it is rethrown.
                Log.e("AppTaskUtils", "NoSuchMethodException");
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the updates, because the observer checks
     * for null.
     */
    public void setListener(AppListListener listener) {
        this.listener = listener;
    }

    /**
     * An inner, non-static class, so each callback reaches launcherApps, listener and the instance
     * lock through the AppTaskUtils that created it.
     */
    public class PackageSizeObserver extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeded)
                throws RemoteException {
            if (DebugConfig.DEBUG)
                Log.d("AppTaskUtils", "onGetStatsCompleted");
            // The total is cache plus data plus code. For example, 1000 + 2000 + 3000 gives 6000.
            long cacheSize = pStats.cacheSize;
            long dataSize = pStats.dataSize;
            long codeSize = pStats.codeSize;
            long total = cacheSize + dataSize + codeSize;
            // Results come back one package at a time, on binder threads, and are matched by
            // package name. An entry keeps size 0 until its own callback arrives.
            synchronized (AppTaskUtils.this) {
                for (AppInfo info : launcherApps) {
                    if (info.packageName.equals(pStats.packageName)) {
                        info.totalSize = total;
                        if (DebugConfig.DEBUG)
                            Log.i("AppTaskUtils", "cachesize--->" + cacheSize
                                    + " datasize---->" + dataSize + " codeSize----"
                                    + "" + ">" + codeSize);
                        break;
                    }
                }
                // Only this callback's entry is removed, and only when its own size came back 0;
                // entries still waiting for theirs stay. The break is required because removing
                // inside a for-each loop makes the next step of the iterator throw
                // ConcurrentModificationException.
                for (AppInfo info : launcherApps) {
                    if (info.totalSize == 0 && info.packageName.equals(pStats.packageName)) {
                        launcherApps.remove(info);
                        break;
                    }
                }
                // A screen that never set a listener only reads the list it was handed.
                if (listener != null) {
                    // The copy is handed over while the instance lock is still held. The listener
                    // therefore runs on the binder thread, and loadLauncherApps waits until it
                    // returns.
                    listener.onAppsUpdated(new ArrayList<>(launcherApps));
                }
            }
        }
    }

    /**
     * From Lollipop on, sets this activity's recents entry to an empty label, the icon decoded
     * from the drawable resource, and color 0. Older versions skip it.
     */
    public static void applyTaskDescription(Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription
                    ("", BitmapFactory.decodeResource(a.getResources(), R.drawable.adtopicon), 0);
            a.setTaskDescription(taskDescription);
        }
    }

    /**
     * The secure setting "enabled_notification_listeners" holds flattened component names joined
     * by ":". For "a.b/a.b.Svc:c.d/c.d.L" the packages a.b and c.d are checked. Entries that
     * cannot be parsed are skipped, and an empty or missing value gives false.
     */
    public static boolean isNotificationAccessEnabled(Context mContext){
        final String pkgName = mContext.getPackageName();
        final String notificationListenerEnablePkgNames = Settings.Secure.getString(mContext.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(notificationListenerEnablePkgNames)) {
            final String[] names = notificationListenerEnablePkgNames.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Holds the class lock, which is separate from the instance lock. optString yields "" and
     * optLong yields 0 for missing keys. The shared static list is returned after sorting newest
     * first.
     */
    public static synchronized List<AppNotification> loadNotifications(Context mContext) {
        AppNotification appNotification = null;
        notifications.clear();
        NotificationDao dao = NotificationDao.getInstance(mContext);
        List<JSONObject> values = dao.getNormalNotifications();

        Iterator<JSONObject> it = values.iterator();

        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        while (it.hasNext()) {
            appNotification = new AppNotification();
            JSONObject jsonObject = it.next();
            if (DebugConfig.DEBUG) Log.d("AppTaskUtils", "getNotifications jsonObject:" + jsonObject);
            String packageName = jsonObject.optString("packageName");
            String title = jsonObject.optString("title");
            long postTime = jsonObject.optLong("postTime");
            String message = jsonObject.optString("message");
            pm = mContext.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also resolves packages that were removed while keeping
            // their data, so their notifications survive.
            try {
                // An unknown package has its stored notifications deleted and is skipped. Records
                // after it are still loaded.
                appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Deletes every stored record of that package, so later loads no longer see them.
                dao.deleteNotificationsByPackage(packageName);
                continue;
            }
            Drawable icon = pm.getApplicationIcon(appInfo);
            CharSequence appName = pm.getApplicationLabel(appInfo);
            appNotification.setIcon(icon);
            appNotification.setAppName(appName.toString());
            appNotification.setPostTime(postTime);
            appNotification.setTitle(title);
            appNotification.setPackageName(packageName);
            appNotification.setMessage(message);

            notifications.add(appNotification);
        }
        Collections.sort(notifications, BY_POST_TIME);
        return notifications;
    }

    /**
     * Groups records into one AppEntry per package, in the order each package first appears. For
     * records A at 5, B at 3 and A at 9, the result is [A: 9, 5] and [B: 3]. Any exception ends
     * the grouping, and the entries built so far are returned.
     */
    public static synchronized List<AppEntry> loadAppNotifications(Context mContext) {
        appNotifications.clear();
        NotificationDao dao = NotificationDao.getInstance(mContext);
        List<JSONObject> values = dao.getNormalNotifications();
        try {
            Iterator<JSONObject> it = values.iterator();
            while (it.hasNext()) {
                JSONObject jsonObject = it.next();
                if (DebugConfig.DEBUG) Log.d("AppTaskUtils", "getAppNotifications jsonObject:" + jsonObject.toString());
                AppNotification appNotification = new AppNotification();
                String packageName = jsonObject.optString("packageName");
                appNotification.setPackageName(packageName);
                String title = jsonObject.optString("title");
                appNotification.setTitle(title);
                long postTime = jsonObject.optLong("postTime");
                appNotification.setPostTime(postTime);
                String message = jsonObject.optString("message");
                appNotification.setMessage(message);

                // Taken before this record is placed, so the scan below only covers entries from
                // earlier records.
                int appNotificationsLength = appNotifications.size();

                PackageManager pm = mContext.getPackageManager();
                // A package no longer installed is skipped; the records after it are still grouped.
                ApplicationInfo appInfo;
                // The label and icon are read only for packages that resolve. Skipped records
                // leave no entry behind.
                try {
                    appInfo = pm.getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                CharSequence appName = pm.getApplicationLabel(appInfo);
                Drawable icon = pm.getApplicationIcon(appInfo);
                boolean alreadyListed = false;
                if (appNotificationsLength > 0) {
                    for (int i = 0; i < appNotificationsLength; i++) {
                        AppEntry appEntry = appNotifications.get(i);
                        // A package has at most one entry, because new entries are only created
                        // when this scan finds no match.
                        if (packageName.equals(appEntry.getPackageName())) {
                            List<AppNotification> appNotificationList = appEntry.getNotifications();
                            appNotificationList.add(appNotification);
                            // The list is re-sorted after each addition, so it stays newest first
                            // as records arrive in any order.
                            Collections.sort(appNotificationList, BY_POST_TIME);
                            appEntry.setNotifications(appNotificationList);
                            alreadyListed = true;
                        }
                    }
                    if (DebugConfig.DEBUG) Log.d("AppTaskUtils", "alreadyExit:" + alreadyListed);
                    if (!alreadyListed) {
                        AppEntry appEntry = new AppEntry();
                        appEntry.setPackageName(packageName);
                        List<AppNotification> appNotificationList = new ArrayList<AppNotification>();
                        appNotificationList.add(appNotification);
                        Collections.sort(appNotificationList, BY_POST_TIME);
                        appEntry.setIcon(icon);
                        appEntry.setAppName(appName.toString());
                        appEntry.setNotifications(appNotificationList);
                        appNotifications.add(appEntry);
                    }
                } else {
                    // The first resolvable record always starts a new entry.
                    AppEntry appEntry = new AppEntry();
                    appEntry.setPackageName(packageName);
                    List<AppNotification> appNotificationList = new ArrayList<AppNotification>();
                    appNotificationList.add(appNotification);
                    Collections.sort(appNotificationList, BY_POST_TIME);
                    appEntry.setIcon(icon);
                    appEntry.setAppName(appName.toString());
                    appEntry.setNotifications(appNotificationList);
                    appEntry.setNotifications(appNotificationList);
                    appNotifications.add(appEntry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appNotifications;
    }

    /**
     * Private, so the only way in is getInstance. Reads every (p_name, p_type) row of "apprunning"
     * into runningTypes. If a name appears twice, the row read last wins.
     */
    private AppTaskUtils(Context context) {
        // The helper keeps the application context rather than the context passed in.
        dbHelper = new DatabaseHelper(context.getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("apprunning",
                new String[]{"p_name", "p_type"},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            String packageName = cursor.getString(0);
            int type = cursor.getInt(1);
            runningTypes.put(packageName, type);
        }
        cursor.close();
        db.close();
    }

    /**
     * Only adds packages that are missing from the map and pass isKillable. Existing types are
     * never changed, and nothing is written to the table here. The containsKey check runs outside
     * the lock, and only the put is locked.
     */
    public void refreshRunningTypes() {
        for (com.ixdazo.app.booster.common.packages.AppInfo info : PackageCache.getAllPackages()) {
            if (!runningTypes.containsKey(info.packageName)) {
                if (isKillable(info.packageName, info.uid)) {
                    // The package was just found absent, so getRunType returns 0 inside
                    // computeRunType and the result here is 1 or -1.
                    final int type = computeRunType(info);
                    synchronized (runningTypes) {
                        runningTypes.put(info.packageName, type);
                    }
                }
            }
        }
    }

    /**
     * A stored nonzero type is returned unchanged. Otherwise the package gets 1 if it is
     * extra-whitelisted, is the current default home, or is the launcher MemoryUtils reports, and
     * -1 for anything else.
     */
    private int computeRunType(com.ixdazo.app.booster.common.packages.AppInfo info) {
        int type = getRunType(info.packageName);
        if (type == 0) {
            if (isExtraWhitelisted(info.packageName) || info.packageName.equals(getHomeLauncher())
                    || info.packageName.equals(getCachedLauncher())) {
                type = 1;
            } else {
                type = -1;
            }
        }
        return type;
    }

    /**
     * Locks on the class, so concurrent first calls build only one instance. The context is used
     * only by the first call.
     */
    public static synchronized AppTaskUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppTaskUtils(context);
        }
        return instance;
    }

    /**
     * Refreshed by getCachedLauncher at most once per 30000 ms of elapsedRealtime. The starting
     * time of 0 forces a refresh on the first call once the device has been up longer than that
     * window.
     */
    private static String cachedLauncherPackage = null;
    private static long cachedLauncherTime = 0;

    /**
     * Refreshed by getHomeLauncher at most once per 300000 ms, which is five minutes.
     */
    private static String cachedHomePackage = null;
    private static long cachedHomeTime = 0;

    /**
     * Empties the list so the next getHomeApps call queries the package manager again.
     */
    public static synchronized void clearHomeApps() {
        homeApps.clear();
    }

    /**
     * Filled lazily by getHomeApps and returned directly to callers.
     */
    private static ArrayList<String> homeApps = new ArrayList<>();

    /**
     * Lists the package of every CATEGORY_HOME activity, sorted. A package with several home
     * activities appears more than once. An empty result leaves the list empty, so the next call
     * queries again.
     */
    public static synchronized ArrayList<String> getHomeApps() {
        if (homeApps.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            PackageManager packageManager = BoostApplication.getInstance().getPackageManager();

            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);
            for (int i=0; (resInfo!=null) && (i<resInfo.size()); i++) {
                ResolveInfo ri = resInfo.get(i);
                final String pkgName = ri.activityInfo.packageName;
                homeApps.add(pkgName);
            }
            Collections.sort(homeApps);
        }
        return homeApps;
    }

    /**
     * Does nothing until getInstance has run. Unlike onAppStopped, it touches neither runningTypes
     * nor the table; it only notifies the listeners.
     */
    public static void onAppStarted(String packageName) {
        if (instance != null) {
            instance.notifyAppStarted(packageName);
        }
    }

    private void notifyAppStarted(String packageName) {
        synchronized (runningListeners) {
            for (RunningAppListener listener : runningListeners) {
                listener.onStarted(packageName);
            }
        }
    }

    /**
     * Deletes the table row here and then calls onAppStopped on the singleton, which repeats the
     * delete, drops the map entry and notifies the listeners.
     */
    public void removeRunningApp(Context context, String packageName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("apprunning", "p_name=?", new String[]{packageName});
        db.close();
        if (instance != null) {
            instance.onAppStopped(packageName);
        }
    }

    /**
     * The map removal and the table delete happen together under the map lock. A database failure
     * is logged and the map removal still stands. Listeners are told only after that lock is
     * released.
     */
    public void onAppStopped(String packageName) {
        synchronized (runningTypes) {
            runningTypes.remove(packageName);
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("apprunning", "p_name=?", new String[]{packageName});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        synchronized (runningListeners) {
            for (RunningAppListener listener : runningListeners) {
                listener.onStopped(packageName);
            }
        }
    }

    /**
     * Returns 0 for a package with no entry. computeRunType treats 0 as not yet assigned.
     */
    public int getRunType(String packageName) {
        synchronized (runningTypes) {
            if (runningTypes.containsKey(packageName)) {
                return runningTypes.get(packageName);
            }
            return 0;
        }
    }
    public boolean isRunningMapEmpty() {
        synchronized (runningTypes) {
            return runningTypes.isEmpty();
        }
    }

    /**
     * For example, after a refresh at 100000 ms the cached name is reused until elapsedRealtime
     * passes 130000. The method holds no lock.
     */
    public static String getCachedLauncher() {
        if (cachedLauncherTime + 30000 < SystemClock.elapsedRealtime()) {
            cachedLauncherPackage = MemoryUtils.getLauncherPackageName(BoostApplication.getInstance());
            cachedLauncherTime = SystemClock.elapsedRealtime();
        }
        return cachedLauncherPackage;
    }

    /**
     * Tries the default home activity first. If that cannot be resolved, it falls back to
     * getHomeApps only when exactly one home app exists; otherwise the previous value, possibly
     * null, stays. The time is stamped either way, so a failed lookup is not retried for five
     * minutes.
     */
    public static String getHomeLauncher() {
        if (cachedHomeTime + 300000 < SystemClock.elapsedRealtime()) {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            ResolveInfo resolveInfo = null;
            PackageManager packageManager = BoostApplication.getInstance().getPackageManager();
            try {
                resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (SecurityException e) {
            }
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                cachedHomePackage = resolveInfo.activityInfo.packageName;
            } else {
                ArrayList<String> apps = getHomeApps();
                if (apps.size() == 1) {
                    cachedHomePackage = apps.get(0);
                }
            }
            cachedHomeTime = SystemClock.elapsedRealtime();
        }
        return cachedHomePackage;
    }

    /**
     * For example, "com.android.providers.media" matches through the prefix entry.
     * "com.android.phone.extra" does not match, because "com.android.phone" has no trailing dot
     * and so must match exactly.
     */
    public static boolean isSystemPackage(String name) {
        boolean isSysPkg = false;
        for (String pkg : SYSTEM_PACKAGE_PREFIXES) {
            if (name.equals(pkg)
                || (pkg.endsWith(".") && name.startsWith(pkg))) {
                isSysPkg = true;
                break;
            }
        }
        return isSysPkg;
    }

    /**
     * Prefers a package in pkgList that equals the process name, then the last package listed,
     * then the process name itself. For example, process "com.a" with pkgList ["com.b", "com.a"]
     * gives "com.a".
     */
    public static String getProcessPackage(ActivityManager.RunningAppProcessInfo info) {
        String mainProc = info.processName;
        String roughPkg = null;
        if (info.pkgList != null) {
            for (String pkg : info.pkgList) {
                if (pkg.equals(mainProc)) {
                    return pkg;
                }
                roughPkg = pkg;
            }
        }
        if (roughPkg != null) {
            return roughPkg;
        }
        return mainProc;
    }

    /**
     * Refuses uids below 10000, the names matched by isSystemPackage, and AppConfig.PACKAGE_NAME.
     * For example, "com.example" with uid 10123 is killable.
     */
    public static boolean isKillable(String packageName, int uid) {
        if (uid < 10000) {
            return false;
        }
        if (isSystemPackage(packageName)) {
            return false;
        }
        if (AppConfig.PACKAGE_NAME.equals(packageName)) {
            return false;
        }
        return true;
    }

    /**
     * A null name gives false before the array is scanned.
     */
    public static boolean isExtraWhitelisted(String packageName) {
        if (packageName == null) {
            return false;
        }
        for (String pkg : extraWhitelist) {
            if (packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Double division, so a base of 0 yields Infinity or NaN rather than throwing. formatSize only
     * passes the fixed 1024-based bases.
     */
    public static double ratio(long value, long base) {
        return ((double) value) / ((double) base);
    }
}
