/*
 * Each call checks DebugConfig.DEBUG, so nothing reaches Log in release builds, but callers still
 * build their message strings before calling.
 */
package app.util;

import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

/**
 * Log lines of the ad layer; written only in debug builds.
 */
public class AdLog {

    public static void logDebug(String tag, String msg) {
        if (DebugConfig.DEBUG) Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        if (DebugConfig.DEBUG) Log.e(tag, msg);
    }
}
