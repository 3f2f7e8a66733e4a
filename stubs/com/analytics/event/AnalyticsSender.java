/*
 * Stand-in for the analytics SDK's event sender (not served). A plain stand-in: events are
 * dropped, nothing reaches the network.
 */
package com.analytics.event;

import android.content.Context;

import java.util.Map;

public class AnalyticsSender {

    public static void sendEvent(Context context, String event, Map<String, Object> params) {
    }
}
