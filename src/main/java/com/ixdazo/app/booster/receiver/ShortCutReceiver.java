/*
 * Logs the action of each broadcast it receives when DebugConfig.DEBUG is set. Otherwise it does
 * nothing.
 */
package com.ixdazo.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

public class ShortCutReceiver extends BroadcastReceiver {

    private static final String TAG = ShortCutReceiver.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "action:" + intent.getAction());
        }
    }
}
