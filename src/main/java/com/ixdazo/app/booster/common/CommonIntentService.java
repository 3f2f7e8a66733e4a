/*
 * An IntentService that hands package-change intents to
 * PackageChangeReceiver.dispatchPackageIntent on its worker thread.
 */
package com.ixdazo.app.booster.common;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.ixdazo.app.booster.config.CommonActions;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.receiver.PackageChangeReceiver;

/**
 * Below Android O, PackageChangeReceiver starts this service with INTENT_ACTION and the package
 * broadcast in "extra.intent"; the work runs here, off the main thread.
 */
public class CommonIntentService extends IntentService {
    private static final String TAG = "CommonIntentService";

    public CommonIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (DebugConfig.DEBUG) Log.d(TAG, "onHandleIntent action:" + intent.getAction());
        // Intents with any other action are ignored. Putting the constant first means a null
        // action compares as false rather than throwing.
        if (CommonActions.INTENT_ACTION.equals(intent.getAction())) {
            PackageChangeReceiver.dispatchPackageIntent(this, intent);
        }
    }
}
