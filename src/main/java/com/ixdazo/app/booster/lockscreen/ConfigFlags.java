/*
 * Holds one fixed build switch, true, under two method names so callers of either read the same
 * value.
 */
package com.ixdazo.app.booster.lockscreen;

/**
 * Build switches of the lock screen. The two names are one switch: whether the lock screens
 * report their page sessions to the statistics SDK.
 */
public class ConfigFlags {
    public static final boolean STAT_ENABLED = true;

    public static boolean isStatEnabled() {
        return STAT_ENABLED;
    }

    public static boolean isAnalyticsEnabled() {
        return isStatEnabled();
    }
}
