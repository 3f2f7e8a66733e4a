/*
 * Gives out one lazily created instance and ignores its Context. getCachedCount always returns 0
 * and refillIfNeeded writes only a debug line, so callers that check the count always see zero.
 */
package app.ad;

import android.content.Context;

import app.util.AdLog;

/**
 * Channel 4's cache of native ads for the carousel. No ad network for channel 4 is part of this
 * build, so there is nothing to request: refillIfNeeded() only logs and the cache stays empty.
 */
public class AdCache {
    private static final String TAG = "AdCache";

    public static AdCache instance;

    public static AdCache getInstance(Context context) {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    public void refillIfNeeded() {
        AdLog.logDebug(TAG, "NO AD LOADER, CACHE STAYS EMPTY");
    }

    public int getCachedCount() {
        return 0;
    }
}
