/*
 * Bindable service that does no work: each bind returns a new, empty LocalBinder, and binding and
 * destruction are logged only when DebugConfig.DEBUG is on.
 */
package com.ixdazo.app.booster.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

public class AssistService extends Service{

    private static final String TAG = AssistService.class.getSimpleName();


    /**
     * It has no methods, so a bound client gets nothing beyond the connection itself.
     */
    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "onBind");
        }
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "onDestroy");
        }
    }
}
