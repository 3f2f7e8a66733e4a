/*
 * Holds the app-wide debug flag under several names, the minute used as the time unit for
 * intervals, and one mutable flag for the continue-boost dialog.
 */
package com.ixdazo.app.booster.config;

/**
 * The debug switch, read under the several names the code uses, and the time units that the
 * intervals are counted in.
 */
public class DebugConfig {
    /**
     * All the aliases below copy this value, so changing it here switches every name at once.
     */
    public static final boolean DEBUG = false;
    public static final boolean enabled = DEBUG;
    public static final boolean debug = DEBUG;
    public static final boolean debugEnabled = DEBUG;

    /** One minute: receivers' intervals are counted in it. */
    public static final long BASE_UNIT = 60 * 1000L;
    /** One minute: the scene interval and the timing interval are counted in it. */
    public static final long TIME_UNIT_MS = 60 * 1000L;

    /** Set while the 'continue boost' dialog shows, so that only one shows at a time. */
    public static boolean continueBoostShowing = false;

    public static boolean isDebug() {
        return DEBUG;
    }
}
