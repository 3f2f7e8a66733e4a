/*
 * Gives out one lazily created instance and ignores its Context. getCacheSize always returns 0, so
 * any check of the size finds nothing to show. Its log lines carry the tag KSAdCache, not the
 * class name.
 */
package app.ad.channel;

import android.content.Context;

import app.util.AdLog;

/**
 * Channel 3's (Kuaishou) cache of native ads for the carousel. Kuaishou's native ad loader is not
 * part of this build, so there is nothing to request: preload() only logs and the cache stays
 * empty.
 */
public class AdCacheManager {
    private static final String TAG = "KSAdCache";

    public static AdCacheManager instance;

    public static AdCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    public void preload() {
        AdLog.logDebug(TAG, "NO NATIVE AD LOADER, CACHE STAYS EMPTY");
    }

    public int getCacheSize() {
        return 0;
    }
}
