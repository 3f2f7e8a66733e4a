/*
 * Stand-in for the analytics SDK's session agent (not served). A plain stand-in: sessions are
 * not recorded, nothing reaches the network.
 */
package com.analytics.agent;

import android.content.Context;

public class AnalyticsSender {

    public static void startSession(Context context) {
    }

    public static void endSession(Context context) {
    }
}
