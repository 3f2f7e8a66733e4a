/*
 * Receives broadcasts and only logs their action when DebugConfig.DEBUG is set. It starts nothing
 * and keeps no per-broadcast state.
 */
package com.ixdazo.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

public class LockScreenReceiver extends BroadcastReceiver {
    private final static String TAG = LockScreenReceiver.class.getSimpleName();
    /**
     * Twenty base units, held in a public mutable static field. Nothing in this class reads it.
     */
    public static long interval = DebugConfig.BASE_UNIT * 20L;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "onReceive action:" + action);
        }
    }

}
