/*
 * Keeps the last cumulative jiffy totals in a process-wide instance, so each getCpuUsage call
 * measures the load over the time since the previous call. readStat parses the aggregate line.
 * When that fails, getFrequencyLoad reads each core's cpufreq files through
 * SystemInfoProvider.readLong. getCpuUsage is synchronized because it reads and updates the shared
 * totals.
 */
package com.ixdazo.app.booster.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU load as a fraction, 0..1. It compares the "cpu" line of /proc/stat with the one read the
 * time before (the first reading covers the time since boot). Android 8 and later close
 * /proc/stat to apps; then it gives how fast the cores run against their maximum
 * (scaling_cur_freq / cpuinfo_max_freq, averaged over the cores), and 0 when that is closed too.
 */
public class CpuMonitor {

    /** Where the load is read from. */
    static String statPath = "/proc/stat";
    /**
     * Package-private and not final, so code in this package can point the readers at other paths.
     */
    static String cpuDir = "/sys/devices/system/cpu";

    private static CpuMonitor instance;

    private long lastTotal;
    private long lastIdle;
    /**
     * Returned again when no tick passed between readings, so a quick second call repeats the last
     * value instead of giving 0.
     */
    private float lastUsage;

    public static synchronized CpuMonitor getInstance() {
        if (instance == null) {
            instance = new CpuMonitor();
        }
        return instance;
    }

    public synchronized float getCpuUsage() {
        long[] times = readStat();
        if (times == null) {
            return getFrequencyLoad();
        }
        long total = times[0] - lastTotal;
        long idle = times[1] - lastIdle;
        // No tick between two readings: the load has not been measured again.
        if (total > 0) {
            // Totals 1000 then 1400 and idle 800 then 1100 give a total of 400 and an idle of 300,
            // so the load is 100/400 = 0.25. The clamp keeps a counter that went backwards from
            // leaving 0..1.
            lastUsage = Math.max(0f, Math.min(1f, (float) (total - idle) / total));
        }
        // Saved even when total was 0, so the next call measures from this reading.
        lastTotal = times[0];
        lastIdle = times[1];
        return lastUsage;
    }

    /**
     * {total, idle} jiffies of the "cpu" line: total is user..steal, idle is idle + iowait.
     */
    private long[] readStat() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(statPath));
            String line;
            while ((line = reader.readLine()) != null) {
                // The space after "cpu" matches only the aggregate line, not cpu0, cpu1 and so on.
                if (!line.startsWith("cpu ")) {
                    continue;
                }
                String[] parts = line.trim().split("\\s+");
                long total = 0;
                // Fields 1 to 8 are user, nice, system, idle, iowait, irq, softirq and steal. The
                // guest fields after them are left out because user and nice already count them.
                for (int i = 1; i < parts.length && i <= 8; i++) {
                    total += Long.parseLong(parts[i]);
                }
                // parts[4] is idle and parts[5] is iowait. A line too short to hold idle throws
                // ArrayIndexOutOfBoundsException, which is caught below as unreadable.
                long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
                return new long[]{total, idle};
            }
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // Any read or parse failure, including the file being closed to apps, sends
            // getCpuUsage to the frequency fallback.
            return null;
        } finally {
            AssetTextReader.close(reader);
        }
        return null;
    }

    private float getFrequencyLoad() {
        File[] cores = new File(cpuDir).listFiles();
        if (cores == null) {
            return 0f;
        }
        float sum = 0f;
        int count = 0;
        for (File core : cores) {
            // Only cpu0, cpu1 and so on are cores; other entries in the same directory, such as
            // cpufreq or cpuidle, are skipped.
            if (!core.getName().matches("cpu[0-9]+")) {
                continue;
            }
            long cur = SystemInfoProvider.readLong(new File(core, "cpufreq/scaling_cur_freq"));
            long max = SystemInfoProvider.readLong(new File(core, "cpufreq/cpuinfo_max_freq"));
            if (cur > 0 && max > 0) {
                // Each core adds its ratio, capped at 1, so 1.2 GHz of a 2.4 GHz maximum adds 0.5.
                // Cores without two positive readings are left out of the average.
                sum += Math.min(1f, (float) cur / max);
                count++;
            }
        }
        return count == 0 ? 0f : sum / count;
    }
}
