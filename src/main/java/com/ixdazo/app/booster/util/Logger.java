/*
 * Both entry points go through log, which writes at debug level only while DebugConfig.DEBUG is
 * set and otherwise drops the message.
 */
package com.ixdazo.app.booster.util;

import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

/**
 * Debug logging: nothing is written unless DebugConfig.DEBUG is on.
 */
public class Logger {

    public static void log(String tag, String msg) {
        if (DebugConfig.DEBUG) Log.d(tag, msg);
    }

    /** Same as log. */
    public static void debug(String tag, String msg) {
        log(tag, msg);
    }
}
