/*
 * Only logs the action of each broadcast it receives, and only when DebugConfig.DEBUG is set. It
 * takes no other action and keeps no state.
 */
package com.ixdazo.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

public class RefreshNotiReceiver extends BroadcastReceiver {
    private static final String TAG = RefreshNotiReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "onReceive action:" + action);
        }
    }
}
