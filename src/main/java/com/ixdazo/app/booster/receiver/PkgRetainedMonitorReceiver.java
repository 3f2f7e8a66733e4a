/*
 * Measures how long this app stays installed during the first day after each install or update,
 * keeping its state in the "pkg_retained_monitor" preferences: install time, last recorded day
 * index, version and a replacing flag. init must run first because every static method uses the
 * context, preferences and main-thread handler it sets. onPackageAdded stamps the install time and
 * starts three timers: an hourly handler check, a 30-minute heartbeat alarm and a one-shot alarm
 * 24 hours after install. checkAndReport records each day index once, reportLastRetained records a
 * final -1 entry, and onReceive dispatches the two alarm actions.
 */
package com.ixdazo.app.booster.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixdazo.app.booster.config.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class PkgRetainedMonitorReceiver extends BroadcastReceiver {
    /**
     * Fired by the one-shot alarm from scheduleDailyReport; onReceive routes it to
     * reportLastRetained.
     */
    private static final String ACTION_LAST_REPORT = AppConstants.PACKAGE_NAME + ".action.PKG_RETAINED_MONITOR_LAST_REPORT";
    /**
     * Fired by the heartbeat alarm; each delivery schedules the next one 30 minutes later.
     */
    private static final String ACTION_HEART_BEAT = AppConstants.PACKAGE_NAME + ".action.PKG_RETAINED_MONITOR_HEART_BEAT";

    /**
     * Wall-clock millis of the last accepted package-added event; the -1 default means no install
     * was stamped.
     */
    private static final String KEY_PKG_ADD_TIME = "key_pkg_add_time";
    /**
     * Highest day index already recorded: -2 means none yet, 0 or 1 come from checkAndReport, and
     * -1 marks the final entry from reportLastRetained.
     */
    private static final String KEY_LAST_REPORT_INDEX = "key_last_report_index";
    private static final String KEY_PKG_VERSION = "key_pkg_version";

    /**
     * All static fields are set by init, and only onPackageAdded checks initialized, so an alarm
     * delivered to a process where init has not run would reach null prefs.
     */
    private static Context appContext = null;
    private static SharedPreferences prefs = null;
    private static Handler handler = null;

    private static String pkgName = null;
    private static Runnable reportRunnable = null;

    private static boolean initialized = false;

    /**
     * 1 when the last accepted package-added event was a replacement; copied into every record as
     * "rmp".
     */
    private static final String KEY_REPLACING = "key_replacing";

    /**
     * Called once at app start; the monitored package is this app itself.
     */
    public static void init(Context context) {
        // The application context is stored so the static field never holds a receiver or activity
        // context.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("pkg_retained_monitor", Context.MODE_PRIVATE);
        // The handler uses the main looper, so the hourly checkAndReport runnable always runs on
        // the main thread.
        handler = new Handler(Looper.getMainLooper());
        pkgName = appContext.getPackageName();
        initialized = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_LAST_REPORT.equals(action)) {
            reportLastRetained();
        } else if (ACTION_HEART_BEAT.equals(action)) {
            // Passing true forces a fresh alarm, so the heartbeat keeps repeating for as long as
            // each alarm is delivered.
            scheduleHeartBeat(true);
        }
    }

    /**
     * Returns false without posting another check when there is no install stamp or the window has
     * passed; otherwise it may record the current day and always reposts itself for the next hour
     * boundary counted from install time.
     */
    private static boolean checkAndReport() {
        long elapsed = getAddedElapsed();
        if (elapsed < 0) return false;

        // Example: elapsed 3,725,000 ms gives minuteOfAll 62 and minute 2, which falls in the
        // first ten minutes of an hour, so a record is due if that day has not been recorded.
        long minuteOfAll = elapsed / 60000;
        long minute = minuteOfAll % 60;
        if (minute < 10) {
            // getAddedElapsed caps elapsed just over a day, so reportDay is 0 for the first 24
            // hours and 1 only in the extra ten minutes; against the -2 default, each day is
            // recorded once.
            int reportDay = (int) (elapsed / 86400000);
            int lastReportDay = prefs.getInt(KEY_LAST_REPORT_INDEX, -2);
            if (reportDay > lastReportDay) {
                // A failed package lookup records "not found" with the version saved at install
                // instead.
                int version = getVersionCode(pkgName);
                if (version >= 0) {
                    saveReport(true, reportDay, (int) minute, version);
                } else {
                    saveReport(false, reportDay, (int) minute, prefs.getInt(KEY_PKG_VERSION, -1));
                }
            }
        }

        // The runnable is created once and reused, so removeCallbacks(this) clears any duplicate
        // pending post of it before the check runs again.
        if (reportRunnable == null) {
            reportRunnable = new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    checkAndReport();
                }
            };
        }
        // run again at the start of the next hour since the package was added
        handler.postDelayed(reportRunnable, 60 * 60 * 1000 - elapsed % (60 * 60 * 1000));
        return true;
    }

    /**
     * Returns -1 when there is no stamp, the clock is earlier than the stamp, or 87,000,000 ms (24
     * hours plus ten minutes) have passed; a check up to ten minutes past the 24-hour mark
     * therefore still gets day index 1.
     */
    private static long getAddedElapsed() {
        long addMS = prefs.getLong(KEY_PKG_ADD_TIME, -1);
        if (addMS > 0) {
            long elapsed = System.currentTimeMillis() - addMS;
            if (elapsed >= 0 && elapsed < 24 * 60 * 60 * 1000 + 10 * 60 * 1000) {
                return elapsed;
            }
        }
        return -1;
    }

    /**
     * Builds a record of replacing flag, day index, found flag, version and minute, then stores
     * dayIndex as the last recorded index, which is what stops checkAndReport and
     * reportLastRetained from recording the same entry twice.
     */
    private static void saveReport(boolean found, int dayIndex, int minOfAll, int version) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("rmp", prefs.getInt(KEY_REPLACING, 0));
            obj.put("rmi", dayIndex);
            obj.put("rmf", found ? 1 : 0);
            obj.put("rmv", version);
            obj.put("rmo", minOfAll);
            prefs.edit().putInt(KEY_LAST_REPORT_INDEX, dayIndex).apply();
        } catch (JSONException ignore) {
        }
    }

    /**
     * Acts only after init, only for this app's own package, and only when its version can be
     * read.
     */
    public static void onPackageAdded(String pkgName, boolean replacing) {
        if (!initialized) return;
        // The parameter shadows the static field, so the class-qualified name is needed to compare
        // against the package saved by init.
        if (!PkgRetainedMonitorReceiver.pkgName.equals(pkgName)) return;
        int version = getVersionCode(pkgName);
        if (version >= 0) {
            // Resetting the last index to -2 makes a reinstall restart day recording from day 0.
            prefs.edit()
                    .putLong(KEY_PKG_ADD_TIME, System.currentTimeMillis())
                    .putInt(KEY_LAST_REPORT_INDEX, -2)
                    .putInt(KEY_PKG_VERSION, version)
                    .putInt(KEY_REPLACING, replacing ? 1 : 0)
                    .apply();
            checkAndReport();
            // false creates a heartbeat alarm only when none is pending, so repeated install
            // events do not push an existing one back.
            scheduleHeartBeat(false);
            scheduleDailyReport();
        }
    }

    /**
     * Returns versionCode, or -1 for an empty name or a package that is not installed; callers
     * treat -1 as "not found".
     */
    private static int getVersionCode(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return -1;
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(pkgName, 0);
            return info != null ? info.versionCode : -1;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * With longInterval the alarm is always replaced; without it, FLAG_NO_CREATE returns null only
     * when no alarm is pending, and only then one is set. The RTC alarm fires 30 minutes from now
     * without waking the device, and it is exact on API 19 and later.
     */
    private static void scheduleHeartBeat(boolean longInterval) {
        Intent intent = new Intent(ACTION_HEART_BEAT);
        // FLAG_INCLUDE_STOPPED_PACKAGES, available from API 12, lets the broadcast reach the app
        // even while it is in the stopped state.
        if (Build.VERSION.SDK_INT >= 12) intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent alarm = PendingIntent.getBroadcast(appContext, 0, intent,
                longInterval ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE);
        if (longInterval || alarm == null) {
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this action, so only the
            // newly set alarm remains.
            alarm = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            long timestampMs = System.currentTimeMillis() + 30 * 60 * 1000;
            if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.RTC, timestampMs, alarm);
            } else {
                alarmManager.set(AlarmManager.RTC, timestampMs, alarm);
            }
        }
    }

    /**
     * Sets a wake-up alarm for install time plus 24 hours only when none is pending, so an already
     * pending alarm keeps its original time.
     */
    private static void scheduleDailyReport() {
        Intent intent = new Intent(ACTION_LAST_REPORT);
        if (Build.VERSION.SDK_INT >= 12) intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent alarm = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (alarm == null) {
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            alarm = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            long timestampMs = prefs.getLong(KEY_PKG_ADD_TIME, 0) + 86400000;
            if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestampMs, alarm);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timestampMs, alarm);
            }
        }
    }

    /**
     * Records the final entry unless it is already recorded. minuteOfAll counts minutes past the
     * 24-hour mark; for example, delivery at install + 24h + 90 s gives 1.
     */
    private static void reportLastRetained() {
        int lastReportDay = prefs.getInt(KEY_LAST_REPORT_INDEX, -2);
        if (lastReportDay != -1) {
            long added = prefs.getLong(KEY_PKG_ADD_TIME, -1);
            int minuteOfAll = (int) ((System.currentTimeMillis() - added - 86400000) / 60000);
            int version = getVersionCode(pkgName);
            if (version >= 0) {
                saveReport(true, -1, minuteOfAll, version);
            } else {
                saveReport(false, -1, minuteOfAll, prefs.getInt(KEY_PKG_VERSION, -1));
            }
        }
    }
}
