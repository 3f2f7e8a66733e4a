/*
 * Starts the timing activity through AppUtils for every broadcast it receives.
 * CoinLockScreenService registers it for the package-name-plus-".WAKEUP" action while that service
 * runs.
 */
package com.ixdazo.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdazo.app.booster.util.AppUtils;

public class WakeupReceiver extends BroadcastReceiver {
    private static final String TAG = "WakeupReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = context.getPackageName();
        String wakeUpStr = packageName + ".WAKEUP";
        AppUtils.startTimingActivity(context);
    }
}
