/*
 * Sends analytics events without blocking the caller: each method queues a task on TaskExecutor
 * that adds a time entry of 1, logs the map and passes it to AnalyticsSender.
 */
package com.ixdazo.app.booster.settings;

import android.content.Context;
import android.util.Log;

import com.analytics.event.AnalyticsSender;
import com.ixdazo.app.booster.task.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

public class ReportHelper {

    public static void reportEventWithParams(final Context context, final String event, final Map params) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The caller's map is changed in place on the worker thread: a type value becomes
                // its string form, e.g. Integer 3 becomes "3"; a null map throws there, not in the
                // caller.
                if (params.containsKey("type")) {
                    params.put("type", String.valueOf(params.get("type")));
                }
                params.put("time", 1);
                Log.d("Report", "---------------" + event + ",map:" + params.toString());
                AnalyticsSender.sendEvent(context, event, params);
            }
        });
    }


    public static void reportEvent(final Context context, final String event) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map params = new HashMap();
                params.put("time", 1);
                Log.d("Report", "---------------" + event + ",map:" + params.toString());
                AnalyticsSender.sendEvent(context, event, params);
            }
        });
    }
}
