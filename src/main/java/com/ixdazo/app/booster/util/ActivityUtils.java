/*
 * Reports network reachability through ConnectivityManager and whether an activity has others
 * beneath it in its task. An instance samples the device's total received bytes: start records a
 * baseline and posts sampler on the handler. Each run divides the byte delta by the elapsed time,
 * posts the result and reposts itself. stop removes the pending run, and lastBytes and lastTime
 * carry the state between runs.
 */
package com.ixdazo.app.booster.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Network and activity checks, and a download-speed sampler: once started, it sends its handler a
 * message with what 19 and the received bytes per second (a Long) about every second, until
 * stopped or the activity finishes.
 */
public class ActivityUtils {

    private static final int MSG_SPEED = 19;
    private static final long SAMPLE_INTERVAL_MS = 1000;

    private final Activity activity;
    private final Handler handler;
    private long lastBytes;
    private long lastTime;

    /**
     * Runs on the handler's thread. It stops rescheduling once the activity is finishing, so that
     * path needs no call to stop.
     */
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            if (activity.isFinishing()) {
                return;
            }
            long bytes = TrafficStats.getTotalRxBytes();
            long now = SystemClock.elapsedRealtime();
            // Scales the delta to bytes per second: 256000 bytes over 1000 ms gives 256000, and
            // over 2000 ms gives 128000. A clock that has not moved gives 0 instead of a division
            // by zero.
            long speed = now > lastTime ? (bytes - lastBytes) * 1000 / (now - lastTime) : 0;
            lastBytes = bytes;
            lastTime = now;
            handler.obtainMessage(MSG_SPEED, Long.valueOf(speed)).sendToTarget();
            handler.postDelayed(this, SAMPLE_INTERVAL_MS);
        }
    };

    /** Only keeps the references; the activity is not touched until sampling runs. */
    public ActivityUtils(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void start() {
        // Removing any pending run first keeps a second start from running two sampler chains at
        // once.
        stop();
        // With this baseline the first report covers only the first interval, not everything
        // received since boot.
        lastBytes = TrafficStats.getTotalRxBytes();
        lastTime = SystemClock.elapsedRealtime();
        handler.postDelayed(sampler, SAMPLE_INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(sampler);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /** Same as isNetworkAvailable. */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** True when another activity of the task lies below this one. */
    public static boolean canGoBack(Activity activity) {
        return !activity.isTaskRoot();
    }
}
