/*
 * Gathers device figures for the info screen from Android services and kernel files. A singleton
 * scoped to the application keeps the context used for services and strings. Memory comes from
 * ActivityManager, falling back to the /proc/meminfo parse in MemoryUtils. Storage comes from
 * StatFs on the primary external storage. CPU name, hardware and core count come from cpuinfo and
 * the cpu folder, and frequencies come from each core's cpufreq files. Each reader returns a
 * fallback value rather than throwing on an unreadable file.
 */
package com.ixdazo.app.booster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;
import com.nxtools.app.cn3.booster.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Device figures for the device-info screen: memory and storage in bytes, CPU from /proc/cpuinfo
 * and /sys/devices/system/cpu, root, touch and sensors. Where a file cannot be read, a figure
 * falls back to what the Android APIs give, or to "unknown".
 */
public class SystemInfoProvider {
    private static final String TAG = "SystemInfoProvider";

    /** Where the CPU is read from. */
    static String cpuInfoPath = "/proc/cpuinfo";
    /**
     * Both paths are package-private and not final, so code in this package can point the readers
     * at other files. They are read again on every call.
     */
    static String cpuDir = "/sys/devices/system/cpu";

    /** The usual places of an su binary or a superuser app on Android. */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/system/app/Superuser.apk"};

    /**
     * matches() needs the whole name, so "cpu0" and "cpu12" count but "cpufreq" and "cpuidle" do
     * not.
     */
    private static final Pattern CPU_NAME = Pattern.compile("cpu[0-9]+");

    private static SystemInfoProvider instance;

    private final Context context;

    private SystemInfoProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One per Application: a new Application (as between tests) gets a new provider.
     */
    public static synchronized SystemInfoProvider getInstance(Context context) {
        // The instance is rebuilt when the passed context's application is a different object from
        // the stored one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SystemInfoProvider(context);
        }
        return instance;
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }

    /**
     * Total RAM in bytes, from ActivityManager, or /proc/meminfo when it reports none.
     */
    public long getTotalMemory() {
        ActivityManager.MemoryInfo info = getMemoryInfo();
        // A total of 0 means ActivityManager gave nothing. In that case the /proc/meminfo KB
        // figure is scaled to bytes, so 3891212 KB becomes 3984601088.
        if (info.totalMem > 0) {
            return info.totalMem;
        }
        return MemoryUtils.getMemoryInfo()[0] * 1024L;
    }

    /**
     * Available RAM in bytes, from the same source as getTotalMemory.
     */
    public long getAvailableMemory() {
        ActivityManager.MemoryInfo info = getMemoryInfo();
        // Tests totalMem rather than availMem so this method picks the same source as
        // getTotalMemory.
        if (info.totalMem > 0) {
            return info.availMem;
        }
        return MemoryUtils.getMemoryInfo()[1] * 1024L;
    }

    /**
     * Used RAM as a fraction of the total, 0..1 (0 when the total is unknown).
     */
    public float getMemoryUsage() {
        long total = getTotalMemory();
        if (total <= 0) {
            return 0f;
        }
        // Both memory figures are queried again here. For example, 4 GB total with 1 GB available
        // gives 0.75.
        return (float) (total - getAvailableMemory()) / total;
    }

    /**
     * {total, available, used} bytes of the primary external storage.
     */
    public long[] getStorageSizes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long total;
        long available;
        // The byte getters exist from API 18. Before that, block count times block size is used,
        // cast to long first so the product cannot overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            total = stat.getTotalBytes();
            available = stat.getAvailableBytes();
        } else {
            total = (long) stat.getBlockCount() * stat.getBlockSize();
            available = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }
        return new long[]{total, available, total - available};
    }

    /**
     * A build signed with test keys, or an su binary or superuser app in one of the usual places.
     */
    public boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                // Checks only that the path exists, and stops at the first hit.
                return true;
            }
        }
        return false;
    }

    /**
     * "cpu_name" (the "Processor" line of older ARM kernels, else "model name"; absent when
     * neither is there), "cpu_hardware" (the "Hardware" line, else Build.HARDWARE) and
     * "cpu_cores".
     */
    public Map<String, String> getCpuInfo() {
        Map<String, String> info = new HashMap<>();
        String processor = null;
        String modelName = null;
        String hardware = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cpuInfoPath));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Lines without a colon, such as the blank lines between core blocks, are skipped.
                if (colon < 0) {
                    continue;
                }
                // Keys are matched with their case: "processor" (lower case) is a core index.
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // Empty values are skipped so that a blank entry cannot stop a later filled one
                // from being taken.
                if (value.isEmpty()) {
                    continue;
                }
                // The first non-empty value of each key wins, and the same keys repeated in later
                // blocks are ignored.
                if (key.equals("Processor") && processor == null) {
                    processor = value;
                } else if (key.equals("model name") && modelName == null) {
                    modelName = value;
                } else if (key.equals("Hardware") && hardware == null) {
                    hardware = value;
                }
            }
        } catch (IOException e) {
            if (DebugConfig.DEBUG) Log.d(TAG, "reading " + cpuInfoPath + " failed", e);
        } finally {
            AssetTextReader.close(reader);
        }
        // "Processor" is preferred over "model name". When neither was read, including when the
        // file could not be opened, "cpu_name" is left out.
        String name = processor != null ? processor : modelName;
        if (name != null) {
            info.put("cpu_name", name);
        }
        info.put("cpu_hardware", hardware != null ? hardware : Build.HARDWARE);
        info.put("cpu_cores", getCpuCoreCount());
        return info;
    }

    /**
     * The number of cpuN folders under /sys/devices/system/cpu, else the processors the VM sees.
     */
    public String getCpuCoreCount() {
        // listFiles returns null when the folder is missing or unreadable, which leaves the count
        // at 0.
        File[] cores = new File(cpuDir).listFiles();
        int count = 0;
        if (cores != null) {
            for (File core : cores) {
                if (CPU_NAME.matcher(core.getName()).matches()) {
                    count++;
                }
            }
        }
        if (count == 0) {
            // When no cpuN folder was found, the processor count the VM reports is used instead.
            count = Runtime.getRuntime().availableProcessors();
        }
        return String.valueOf(count);
    }

    /**
     * The highest cpuinfo_max_freq of all cores, e.g. "2.84GHz" or "960MHz".
     */
    public String getMaxCpuFrequency() {
        return formatFrequency(readFrequency("cpuinfo_max_freq", true));
    }

    /**
     * The lowest cpuinfo_min_freq of all cores.
     */
    public String getMinCpuFrequency() {
        return formatFrequency(readFrequency("cpuinfo_min_freq", false));
    }

    /**
     * In kHz, as the kernel gives it; -1 when no core has the file.
     */
    private long readFrequency(String file, boolean highest) {
        long result = -1;
        File[] cores = new File(cpuDir).listFiles();
        if (cores == null) {
            return result;
        }
        for (File core : cores) {
            if (!CPU_NAME.matcher(core.getName()).matches()) {
                continue;
            }
            // A missing or unparsable file gives -1, which the value > 0 test below ignores.
            long value = readLong(new File(core, "cpufreq/" + file));
            // result < 0 marks the first valid value. After that, highest keeps the larger value,
            // so 1800000 and 2840000 give 2840000.
            if (value > 0 && (result < 0 || (highest ? value > result : value < result))) {
                result = value;
            }
        }
        return result;
    }

    static long readLong(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            // Only the first line is read, and an empty file gives -1.
            return line == null ? -1 : Long.parseLong(line.trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        } finally {
            AssetTextReader.close(reader);
        }
    }

    private String formatFrequency(long khz) {
        if (khz <= 0) {
            // Both the -1 from readFrequency and a reading of 0 show the localized "unknown"
            // string.
            return context.getString(R.string.unknown);
        }
        if (khz >= 1000000) {
            // For example, 2840000 kHz gives "2.84GHz", printed with a '.' decimal.
            return String.format(Locale.US, "%.2fGHz", khz / 1000000f);
        }
        // Integer division truncates, so 960000 kHz gives "960MHz" and 999999 gives "999MHz".
        return (khz / 1000) + "MHz";
    }

    public boolean isMultiTouchSupported(Context context) {
        // Uses the passed context's package manager, not the stored application context.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    public boolean hasSensor(int type) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Gives false when the sensor service or a default sensor of that type is missing.
        return manager != null && manager.getDefaultSensor(type) != null;
    }
}
