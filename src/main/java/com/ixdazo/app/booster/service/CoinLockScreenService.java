/*
 * While it runs, this service keeps the keyguard disabled. In onCreate it registers a
 * ScreenStateReceiver for screen on/off and boot broadcasts and a WakeupReceiver for the package's
 * ".WAKEUP" action. onDestroy undoes all three, so the two callbacks must stay paired. Binding is
 * not supported because onBind returns null.
 */
package com.ixdazo.app.booster.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ixdazo.app.booster.receiver.WakeupReceiver;
import com.ixdazo.app.booster.receiver.ScreenStateReceiver;

public class CoinLockScreenService extends Service {

    BroadcastReceiver screenReceiver;

    private static final String TAG = "CoinLockScreenService";

    private WakeupReceiver wakeupReceiver;

    private KeyguardManager.KeyguardLock kl;

    @Override
    public void onCreate() {

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is kept in a field so that onDestroy re-enables the same lock that onCreate
        // disabled.
        kl = km.newKeyguardLock("IN");
        kl.disableKeyguard();

        // The null check registers the screen receiver at most once per service instance.
        if (screenReceiver == null) {
            final IntentFilter filters = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filters.addAction(Intent.ACTION_SCREEN_OFF);
            filters.addAction(Intent.ACTION_BOOT_COMPLETED);

            screenReceiver = new ScreenStateReceiver();
            registerReceiver(screenReceiver, filters);
        }
        registerWakeupReceiver();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        return super.startForegroundService(service);
    }

    /**
     * The action is built from the package name plus ".WAKEUP", matching the string WakeupReceiver
     * derives. Because it is registered at runtime, it is received only while this service is
     * alive.
     */
    private void registerWakeupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        String wakeUpStr = getPackageName() + ".WAKEUP";
        intentFilter.addAction(wakeUpStr);
        wakeupReceiver = new WakeupReceiver();
        registerReceiver(wakeupReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // screenReceiver is always set in onCreate, so this unregister relies on onCreate having
        // run for this instance.
        unregisterReceiver(screenReceiver);
        if (wakeupReceiver != null) {
            unregisterReceiver(wakeupReceiver);
        }
        kl.reenableKeyguard();
        super.onDestroy();
    }
}
