/*
 * Lazily created singleton that holds the lock screen switch and the listener hooks. The switch
 * lives under one key in ProviderSpHelper; setEnabled writes it and starts or stops
 * CoinLockScreenService to match, while toggleLockScreenEnabled only flips the stored value. show
 * starts LockerScreenActivity from the application context.
 */
package com.ixdazo.app.booster.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.service.CoinLockScreenService;
import com.ixdazo.app.booster.sphelper.ProviderSpHelper;

/**
 * The lock screen's shared state: the user's on/off switch (kept through ProviderSpHelper, so
 * every process reads the same value; on until the user turns it off) and the hooks the lock
 * screens call back into.
 */
public class LockScreenManager {
    private static final String TAG = "LockScreenManager";
    /**
     * The key under which the switch is stored; a missing value reads as on.
     */
    private static final String KEY_SWITCH = "lock_screen_switch";

    private static LockScreenManager instance;

    private LockActionListener lockActionListener;
    private LockScreenCallback callback;

    private LockScreenManager() {
    }

    public static synchronized LockScreenManager getInstance() {
        if (instance == null) {
            instance = new LockScreenManager();
        }
        return instance;
    }

    /**
     * Told when a lock screen comes up; null while no one listens.
     */
    public LockActionListener getLockActionListener() {
        return lockActionListener;
    }

    /**
     * Called when an info item is tapped; null while no one listens.
     */
    public LockScreenCallback getCallback() {
        return callback;
    }

    public boolean isLockScreenEnabled() {
        return ProviderSpHelper.getBoolean(KEY_SWITCH, true);
    }

    public boolean isSwitchOn() {
        return isLockScreenEnabled();
    }

    public void toggleLockScreenEnabled() {
        // Flips the stored value only; unlike setEnabled it neither starts nor stops the service.
        ProviderSpHelper.putBoolean(KEY_SWITCH, !isLockScreenEnabled());
    }

    public void toggleSwitch() {
        toggleLockScreenEnabled();
    }

    /**
     * Stops the service that brings the lock screen up, so setEnabled starts it afresh.
     */
    public void reset() {
        Context context = BoostApplication.getInstance();
        // Only stops the service; the stored switch is left as it was.
        context.stopService(new Intent(context, CoinLockScreenService.class));
    }

    /**
     * Sets the switch; on, it also starts the service that shows the lock screen when the screen
     * goes off, and off stops it.
     */
    public void setEnabled(boolean enabled) {
        // Written first, so the stored value already matches when the service start or stop is
        // requested.
        ProviderSpHelper.putBoolean(KEY_SWITCH, enabled);
        Context context = BoostApplication.getInstance();
        Intent service = new Intent(context, CoinLockScreenService.class);
        if (enabled) {
            context.startService(service);
        } else {
            context.stopService(service);
        }
    }

    /**
     * Brings up the lock screen. Callers may be off the main thread or hold no Activity, so it
     * starts in a new task.
     */
    public void show() {
        Context context = BoostApplication.getInstance();
        Intent intent = new Intent(context, LockerScreenActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The lock screen stays where it is; the press is only logged.
     */
    public void onHomeKeyPressed() {
        // Only logs, and only when DEBUG is on.
        if (DebugConfig.DEBUG) Log.d(TAG, "onHomeKeyPressed");
    }

    /**
     * The two lock screens each call one of these names.
     */
    public interface LockActionListener {
        void onLockScreenShown();

        /**
         * Forwards to onLockScreenShown, so an implementer only has to supply that method and both
         * names work.
         */
        default void onScreenShown() {
            onLockScreenShown();
        }
    }
}
