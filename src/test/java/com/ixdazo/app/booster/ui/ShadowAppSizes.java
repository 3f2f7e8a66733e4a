/*
 * Replaces StorageStatsManager's per-uid size query under Robolectric so that each app reports a
 * code size derived from its uid, which lets tests order apps by size through the uids they
 * choose.
 */
package com.ixdazo.app.booster.ui;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.util.UUID;

/**
 * Robolectric's StorageStatsManager answers queryStatsForUid with null; a device gives the app's
 * sizes. Here an app's code size is its uid in KB, so each test app has its own size.
 */
@Implements(StorageStatsManager.class)
public class ShadowAppSizes extends ShadowStorageStatsManager {

    @Implementation
    protected StorageStats queryStatsForUid(UUID storageUuid, int uid) {
        StorageStats stats = new StorageStats();
        // uid 10200 gives 10,444,800 bytes; the long multiplier makes the product a long.
        stats.codeBytes = uid * 1024L;
        return stats;
    }
}
