/*
 * Stand-in for the ad-report SDK's AdReporter (not served). A plain stand-in: init does nothing,
 * nothing reaches the network.
 */
package com.ads.report.core;

import android.content.Context;

public class AdReporter {
    private static final AdReporter instance = new AdReporter();

    public static AdReporter getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void initWithKey(Context context, String key) {
    }
}
