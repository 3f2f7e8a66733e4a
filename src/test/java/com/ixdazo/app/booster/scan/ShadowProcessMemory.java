/*
 * Answers with a fresh MemoryInfo for each pid in the order given, so a scan that sums process
 * memory sees 2048 KB for each running process.
 */
package com.ixdazo.app.booster.scan;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's ActivityManager answers getProcessMemoryInfo with null; a device gives one entry
 * per pid. Here each process uses PSS_KB.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    public static final int PSS_KB = 2048;

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Only otherPss is set; the other fields keep their defaults.
            infos[i].otherPss = PSS_KB;
        }
        return infos;
    }
}
