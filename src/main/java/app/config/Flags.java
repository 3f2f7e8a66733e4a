package app.config;

import com.ixdazo.app.booster.config.DebugConfig;

/**
 * Switches of the ad layer.
 */
public class Flags {
    /** Debug mode: the debug config host and a shorter config refresh. Follows the app's debug switch. */
    public static boolean debug = DebugConfig.DEBUG;
}
