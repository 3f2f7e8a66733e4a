/*
 * getMemoryInfo parses /proc/meminfo into total and available KB, and getMemoryUsage and
 * getUsedPercent work out used memory from it, so every call reads the file again. Per-process PSS
 * comes from ActivityManager for a batch of pids. getLauncherPackageName resolves the home intent.
 * Nothing is cached between calls.
 */
package com.ixdazo.app.booster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory figures, all in KB: the device's from /proc/meminfo, a process's PSS from
 * ActivityManager.
 */
public class MemoryUtils {
    private static final String TAG = "MemoryUtils";

    /** {used, total} */
    public static int[] getMemoryUsage() {
        int[] info = getMemoryInfo();
        // Used memory is total minus available. For example, total 4000000 and available 1500000
        // give {2500000, 4000000}. An unreadable file gives {0, 0}.
        return new int[]{info[0] - info[1], info[0]};
    }

    /** Used memory in percent of the total, 0..100. */
    public static int getUsedPercent() {
        int[] usage = getMemoryUsage();
        // The value is widened to long before multiplying so large KB counts cannot overflow int,
        // and a zero total returns 0 instead of dividing. For example, 2500000 * 100 / 4000000
        // gives 62, with the fraction truncated.
        return usage[1] == 0 ? 0 : (int) (usage[0] * 100L / usage[1]);
    }

    /**
     * {total, available}. Available is MemAvailable, or MemFree + Buffers + Cached on kernels
     * without it. Both stay 0 if /proc/meminfo cannot be read.
     */
    public static int[] getMemoryInfo() {
        long total = 0;
        // -1 means MemAvailable has not been seen, so a reported value of 0 still counts as
        // present.
        long available = -1;
        long free = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A line such as "MemTotal:   3891212 kB" splits into the label with its colon in
                // parts[0] and the number in parts[1].
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2) {
                    continue;
                }
                switch (parts[0]) {
                    case "MemTotal:":
                        total = Long.parseLong(parts[1]);
                        break;
                    case "MemAvailable:":
                        available = Long.parseLong(parts[1]);
                        break;
                    case "MemFree:":
                    case "Buffers:":
                    case "Cached:":
                        // The fallback sum is built on every kernel, but it is used only when no
                        // MemAvailable line appeared.
                        free += Long.parseLong(parts[1]);
                        break;
                }
            }
        } catch (IOException e) {
            if (DebugConfig.DEBUG) Log.d(TAG, "reading /proc/meminfo failed", e);
        } finally {
            // Runs after both success and an I/O failure. reader is still null here if opening the
            // file failed.
            AssetTextReader.close(reader);
        }
        // Both figures are narrowed to int KB, and the fallback sum replaces available only while
        // it is still -1.
        return new int[]{(int) total, (int) (available >= 0 ? available : free)};
    }

    public static int getProcessMemory(Context context, int pid) {
        // Makes a one-pid batch and takes its only entry.
        return getProcessPss(context, new int[]{pid})[0];
    }

    /** Total PSS of each process, in the order of pids. */
    public static int[] getProcessPss(Context context, int[] pids) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns one MemoryInfo for each requested pid, and the loop below keeps them in the same
        // order.
        Debug.MemoryInfo[] infos = manager.getProcessMemoryInfo(pids);
        int[] sizes = new int[infos.length];
        for (int i = 0; i < infos.length; i++) {
            sizes[i] = infos[i].getTotalPss();
        }
        return sizes;
    }

    /**
     * The package that the home intent resolves to: the default launcher, or the chooser's
     * package ("android") while no default is set.
     */
    public static String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Gives null when nothing resolves the home intent or the match has no activity info.
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }
}
