/*
 * Checks CpuMonitor's usage figure, first from a fake /proc/stat and then, when that file is
 * missing, from fake per-core frequency files. The monitor reads both paths from static fields,
 * which each test points at a temporary folder. The starting values are saved when the test object
 * is built and put back after each test, so other tests see the real paths.
 */
package com.ixdazo.app.booster.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

public class CpuMonitorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String statPath = CpuMonitor.statPath;
    private final String cpuDir = CpuMonitor.cpuDir;

    @After
    public void restorePaths() {
        CpuMonitor.statPath = statPath;
        CpuMonitor.cpuDir = cpuDir;
    }

    /** The CPU bar: busy share of the jiffies between two readings of /proc/stat. */
    @Test
    public void usageIsTheBusyShareSinceTheLastReading() throws IOException {
        File stat = folder.newFile("stat");
        CpuMonitor.statPath = stat.getPath();
        SystemInfoProviderTest.write(stat, "cpu  100 0 100 700 100 0 0 0 0 0\ncpu0 1 2 3 4\n");
        // The first call only sets the baseline: 1000 jiffies in all, 800 of them idle (700) or
        // iowait (100).
        CpuMonitor.getInstance().getCpuUsage();
        // 800 more jiffies, 600 of them idle or waiting.
        SystemInfoProviderTest.write(stat, "cpu  200 0 200 1200 200 0 0 0 0 0\ncpu0 1 2 3 4\n");
        // The busy share is what is left after idle: (800 − 600) / 800 = 0.25.
        assertEquals(0.25f, CpuMonitor.getInstance().getCpuUsage(), 0.0001f);
    }

    /** Where /proc/stat is closed (Android 8+), the cores' speed against their maximum. */
    @Test
    public void withoutProcStatUsesTheCoresSpeed() throws IOException {
        File sys = folder.newFolder("cpu");
        SystemInfoProviderTest.write(new File(sys, "cpu0/cpufreq/scaling_cur_freq"), "900000");
        SystemInfoProviderTest.write(new File(sys, "cpu0/cpufreq/cpuinfo_max_freq"), "1800000");
        SystemInfoProviderTest.write(new File(sys, "cpu1/cpufreq/scaling_cur_freq"), "1800000");
        SystemInfoProviderTest.write(new File(sys, "cpu1/cpufreq/cpuinfo_max_freq"), "1800000");
        // The stat path names a file that is never made, which sends the monitor to the cores'
        // speed.
        CpuMonitor.statPath = new File(folder.getRoot(), "no-stat").getPath();
        CpuMonitor.cpuDir = sys.getPath();
        // The cores run at 0.5 and 1.0 of their maximum; averaging those, or summing 2,700,000
        // over 3,600,000, both give 0.75.
        assertEquals(0.75f, CpuMonitor.getInstance().getCpuUsage(), 0.0001f);
    }
}
