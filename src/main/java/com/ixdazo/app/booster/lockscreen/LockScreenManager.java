package com.ixdazo.app.booster.lockscreen;

import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.sphelper.ProviderSpHelper;

/**
 * The lock screen's shared state: the user's on/off switch (kept through ProviderSpHelper, so
 * every process reads the same value; on until the user turns it off) and the hooks the lock
 * screens call back into.
 */
public class LockScreenManager {
    private static final String TAG = "LockScreenManager";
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
        ProviderSpHelper.putBoolean(KEY_SWITCH, !isLockScreenEnabled());
    }

    public void toggleSwitch() {
        toggleLockScreenEnabled();
    }

    /**
     * The lock screen stays where it is; the press is only logged.
     */
    public void onHomeKeyPressed() {
        if (DebugConfig.DEBUG) Log.d(TAG, "onHomeKeyPressed");
    }

    /**
     * The two lock screens each call one of these names.
     */
    public interface LockActionListener {
        void onLockScreenShown();

        default void onScreenShown() {
            onLockScreenShown();
        }
    }
}
