/*
 * Forwards every broadcast it receives to MainActivity. It copies the incoming action onto a new
 * explicit intent, so the activity can tell which action brought it up. It adds
 * FLAG_ACTIVITY_NEW_TASK because a receiver's context has no activity task to start into.
 */
package com.ixdazo.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.ui.MainActivity;

public class LockClickReceiver extends BroadcastReceiver {
    private final static String TAG = LockClickReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "onreceive action:" + action);
        }
        Intent i = new Intent(context, MainActivity.class);
        i.setAction(intent.getAction());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
