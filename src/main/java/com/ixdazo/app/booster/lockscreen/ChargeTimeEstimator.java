/*
 * Remembers, in static fields shared across the process, the level and time of the first and
 * latest rise while plugged in, updated by onStatus from BatteryMonitor; estimateRemainingTime
 * turns them into seconds. Both methods lock the class, so reads and updates never interleave.
 */
package com.ixdazo.app.booster.lockscreen;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

/**
 * Estimates the seconds left until the battery is full, from the pace at which the level has
 * risen while plugged in: the time between the first and the last rise seen, per percent gained,
 * times the percents still missing. Until two rises have been seen it asks the platform
 * (BatteryManager, API 28+). -1 means no estimate: on battery, full, or nothing known yet.
 */
public class ChargeTimeEstimator {

    private static int lastLevel = -1;
    private static long firstRiseTime;
    private static int firstRiseLevel = -1;
    private static long lastRiseTime;
    private static int lastRiseLevel = -1;

    /**
     * Fed by BatteryMonitor with every status. Unplugging forgets the pace.
     */
    static synchronized void onStatus(BatteryMonitor.BatteryStatus status) {
        if (status.plugged == 0) {
            lastLevel = -1;
            firstRiseLevel = -1;
            lastRiseLevel = -1;
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // The first status after plugging in only sets lastLevel; a rise counts only against a
        // level already seen while plugged, and a drop or equal level is ignored.
        if (lastLevel >= 0 && status.level > lastLevel) {
            if (firstRiseLevel < 0) {
                firstRiseTime = now;
                firstRiseLevel = status.level;
            } else {
                lastRiseTime = now;
                lastRiseLevel = status.level;
            }
        }
        lastLevel = status.level;
    }

    public static synchronized long estimateRemainingTime(Context context) {
        BatteryMonitor.BatteryStatus status = BatteryMonitor.getInstance(context).getStatus();
        if (status == null || status.plugged == 0 || status.level >= 100) {
            return -1;
        }
        if (firstRiseLevel >= 0 && lastRiseLevel > firstRiseLevel) {
            // Example: first rise to 50% at 0 ms, latest rise to 53% at 360000 ms gives 120000 ms
            // per percent; at 53% the 47 percents missing give 5640 seconds.
            long msPerPercent = (lastRiseTime - firstRiseTime) / (lastRiseLevel - firstRiseLevel);
            return msPerPercent * (100 - status.level) / 1000;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (manager != null) {
                long ms = manager.computeChargeTimeRemaining();
                // The platform answers a negative value when it cannot estimate; that is passed on
                // as -1.
                return ms < 0 ? -1 : ms / 1000;
            }
        }
        return -1;
    }

    public static long estimateRemaining(Context context) {
        return estimateRemainingTime(context);
    }
}
