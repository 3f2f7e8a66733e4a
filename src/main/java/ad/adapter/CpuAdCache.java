/*
 * Gives out one lazily created instance and ignores the Context passed to getInstance.
 * takeCachedItem always returns null and getCacheSize always returns 0, so any caller that checks
 * the size or takes an item finds nothing to show.
 */
package ad.adapter;

import android.content.Context;

import app.util.AdLog;

/**
 * Channel 2's cache of content-feed (CPU) ads, which DuNativeAd shows in the carousel. Baidu's
 * content-feed loader is not part of this build, so there is nothing to request: refresh() only
 * logs and the cache stays empty.
 */
public class CpuAdCache {
    private static final String TAG = "CpuAdCache";

    public static CpuAdCache instance;

    public static CpuAdCache getInstance(Context context) {
        if (instance == null) {
            instance = new CpuAdCache();
        }
        return instance;
    }

    /**
     * The cached ad to show, taken out of the cache; null, as the cache holds none.
     */
    public CpuAdItem takeCachedItem() {
        return null;
    }

    public void refresh() {
        AdLog.logDebug(TAG, "NO CPU AD LOADER, CACHE STAYS EMPTY");
    }

    public int getCacheSize() {
        return 0;
    }
}
