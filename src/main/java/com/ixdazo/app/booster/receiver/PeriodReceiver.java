/*
 * Logs each received action when DebugConfig.DEBUG is set. It builds the package-scoped
 * ".action.PERIOD" action name, but takes no further step with it or with lastTime.
 */
package com.ixdazo.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

public class PeriodReceiver extends BroadcastReceiver {
    private static final String TAG = PeriodReceiver.class.getSimpleName();
    private static long lastTime = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DebugConfig.DEBUG) {
            Log.i(TAG, "onReceive action:" + intent.getAction());
        }
        String periodAction = context.getPackageName() + ".action.PERIOD";
    }
}
