/*
 * Checks that SystemInfoProvider takes the CPU name, hardware and core count from a cpuinfo file,
 * and the highest and lowest frequencies from per-core sysfs files. Both sources are moved to a
 * temporary folder through static path fields, which are restored after each test. The write
 * helper is package-private and static, so CpuMonitorTest builds its fake files with it too.
 */
package com.ixdazo.app.booster.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoProviderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String cpuInfoPath = SystemInfoProvider.cpuInfoPath;
    private final String cpuDir = SystemInfoProvider.cpuDir;

    @After
    public void restorePaths() {
        SystemInfoProvider.cpuInfoPath = cpuInfoPath;
        SystemInfoProvider.cpuDir = cpuDir;
    }

    /**
     * Creates missing parent folders first, since the sysfs-like paths are nested several levels
     * deep.
     */
    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /**
     * The CPU panel on an ARM kernel: the name from "Processor" (not the core index of the
     * lower-case "processor" lines), the cores counted, the frequencies over all cores.
     */
    @Test
    public void cpuFiguresComeFromCpuinfoAndSysfs() throws IOException {
        File cpuinfo = folder.newFile("cpuinfo");
        // The two lower-case processor lines hold core indexes 0 and 1; the capitalised line holds
        // the name.
        write(cpuinfo, "processor\t: 0\nProcessor\t: ARMv7 Processor rev 3 (v7l)\n"
                + "processor\t: 1\nHardware\t: Qualcomm SDM845\n");
        File sys = folder.newFolder("cpu");
        // Frequencies are in kHz: the highest over both cores, 2803200, shows as 2.80GHz, and the
        // lowest, 300000, shows as 300MHz.
        write(new File(sys, "cpu0/cpufreq/cpuinfo_max_freq"), "1766400\n");
        write(new File(sys, "cpu0/cpufreq/cpuinfo_min_freq"), "300000\n");
        write(new File(sys, "cpu1/cpufreq/cpuinfo_max_freq"), "2803200\n");
        write(new File(sys, "cpu1/cpufreq/cpuinfo_min_freq"), "825600\n");
        // A cpufreq folder beside cpu0 and cpu1, as sysfs also has, must not change the figures.
        new File(sys, "cpufreq").mkdirs();
        SystemInfoProvider.cpuInfoPath = cpuinfo.getPath();
        SystemInfoProvider.cpuDir = sys.getPath();

        SystemInfoProvider provider = SystemInfoProvider.getInstance(RuntimeEnvironment.getApplication());
        Map<String, String> info = provider.getCpuInfo();
        assertEquals("ARMv7 Processor rev 3 (v7l)", info.get("cpu_name"));
        assertEquals("Qualcomm SDM845", info.get("cpu_hardware"));
        assertEquals("2", info.get("cpu_cores"));
        assertEquals("2.80GHz", provider.getMaxCpuFrequency());
        assertEquals("300MHz", provider.getMinCpuFrequency());
    }
}
