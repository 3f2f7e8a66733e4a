/*
 * Stateless: one static lookup that gives every channel number the same result.
 */
package com.nx.sdk.coinad.manager;

/**
 * App ids built into the SDK, used when the remote config has none for a channel.
 */
public class IDLoader {

    /**
     * No app id is built in, so every channel gets the empty string until the config's "appid"
     * object names one.
     */
    public static String getAPPID(int channel) {
        return "";
    }
}
