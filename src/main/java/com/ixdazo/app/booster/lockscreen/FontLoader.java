/*
 * Maps a font number to a bundled asset and caches the Typeface per number in a SparseArray,
 * guarded by the class lock since getTypeface is synchronized; load is another name for it.
 */
package com.ixdazo.app.booster.lockscreen;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;

import com.ixdazo.app.booster.config.DebugConfig;

/**
 * Typefaces of the lock screen, picked by number from the fonts the app ships in assets:
 * 1 is Aldrich, 2 is Fjalla One. Each is read once and kept; any other number, or a font that
 * cannot be read, gives the default typeface.
 */
public class FontLoader {
    private static final String TAG = "FontLoader";

    private static final SparseArray<Typeface> cache = new SparseArray<>();

    public static synchronized Typeface getTypeface(Context context, int type) {
        Typeface typeface = cache.get(type);
        if (typeface != null) {
            return typeface;
        }
        String asset;
        switch (type) {
            case 1:
                asset = "Aldrich-Regular.ttf";
                break;
            case 2:
                asset = "FjallaOne-Regular.ttf";
                break;
            default:
                // Unknown numbers return before the cache is touched, so they are never stored.
                return Typeface.DEFAULT;
        }
        try {
            // Assets come from the application context, which is the same for every caller.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), asset);
        } catch (RuntimeException e) {
            if (DebugConfig.DEBUG) Log.d(TAG, "cannot load " + asset, e);
            // A failed load is not cached, so the next call tries the asset again.
            return Typeface.DEFAULT;
        }
        cache.put(type, typeface);
        return typeface;
    }

    public static Typeface load(Context context, int type) {
        return getTypeface(context, type);
    }
}
