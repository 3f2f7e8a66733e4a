/*
 * Keeps one registered battery receiver per Application and fans each ACTION_BATTERY_CHANGED out
 * as a BatteryStatus: the status is stored as lastStatus, fed to ChargeTimeEstimator, then given
 * to every listener. The constructor registers the receiver and seeds lastStatus from the sticky
 * intent, so getStatus has a value right after getInstance whenever the system returned one.
 * Listeners are kept in a lock-guarded list without duplicates.
 */
package com.ixdazo.app.booster.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows ACTION_BATTERY_CHANGED for the whole app and hands each status to its listeners, on the
 * main thread. The receiver is registered once, on the application context; the sticky broadcast
 * gives the current status at once.
 */
public class BatteryMonitor {
    private static final String TAG = "BatteryMonitor";

    private static BatteryMonitor instance;

    private final Context appContext;
    private final List<BatteryListener> listeners = new ArrayList<>();
    private BatteryStatus lastStatus;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryIntent(intent);
        }
    };

    private BatteryMonitor(Context context) {
        // The application context lives as long as the process, so the receiver registered on it
        // is not tied to any Activity that asked for the monitor.
        appContext = context.getApplicationContext();
        Intent sticky = appContext.registerReceiver(receiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            lastStatus = BatteryStatus.fromIntent(sticky);
            // The estimator sees this first status too, so its level tracking starts from
            // registration rather than from the next broadcast.
            ChargeTimeEstimator.onStatus(lastStatus);
        }
    }

    /**
     * One per Application: a new Application (as between tests) gets a new monitor.
     */
    public static synchronized BatteryMonitor getInstance(Context context) {
        // Compared by identity: the same Application reuses the monitor, any other builds and
        // registers a new one.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new BatteryMonitor(context);
        }
        return instance;
    }

    /**
     * The last status received, or null while none has come yet.
     */
    public BatteryStatus getStatus() {
        return lastStatus;
    }

    public BatteryStatus getLastStatus() {
        return getStatus();
    }

    public void addListener(BatteryListener listener) {
        synchronized (listeners) {
            // Adding the same listener twice is ignored, so it is never called twice per status.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(BatteryListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void onBatteryIntent(Intent intent) {
        BatteryStatus status = BatteryStatus.fromIntent(intent);
        if (DebugConfig.DEBUG) Log.d(TAG, "level:" + status.level + ",plugged:" + status.plugged);
        // Stored before the estimator and listeners run, so a listener calling getStatus sees this
        // status.
        lastStatus = status;
        ChargeTimeEstimator.onStatus(status);
        // A copy, so a listener may remove itself while being called.
        List<BatteryListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BatteryListener listener : copy) {
            // Both names are called on every listener; each default is empty, so a listener only
            // reacts through the one it overrides.
            listener.onBatteryChanged(status);
            listener.onBatteryStatusChanged(status);
        }
    }

    /**
     * level is in percent (0..100). plugged and chargeState both hold the plug type, 0 when on
     * battery (BatteryManager.BATTERY_PLUGGED_*).
     */
    public static class BatteryStatus {
        public int level;
        public int plugged;
        public int chargeState;

        static BatteryStatus fromIntent(Intent intent) {
            BatteryStatus status = new BatteryStatus();
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Example: level 45 with scale 50 gives 90; a missing scale counts as 100, and a zero
            // or negative scale leaves the raw level.
            status.level = scale > 0 ? level * 100 / scale : level;
            status.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            status.chargeState = status.plugged;
            return status;
        }
    }

    /**
     * The two lock screens each override one of these names; both are called for every status.
     */
    public interface BatteryListener {
        default void onBatteryChanged(BatteryStatus status) {
        }

        default void onBatteryStatusChanged(BatteryStatus status) {
        }
    }
}
