/*
 * Two static entry points for the lock screen. get reports whether one of the two lock-screen
 * activities is on top of the front task, and init shows the lock screen through LockScreenManager
 * when it is switched on.
 */
package com.ixdazo.app.booster.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.ixdazo.app.booster.lockscreen.LockScreenManager;
import com.ixdazo.app.booster.lockscreen.LockerScreenActivity;
import com.ixdazo.app.booster.lockscreen.LockerScreenInfoAreaActivity;

import java.util.List;

/**
 * Brings up the lock screen when the screen goes off, unless one is already up.
 */
public class ServiceHelper {

    /**
     * The lock screen at the top of the app's front task, or null when none is shown. Since API
     * 21 getRunningTasks still reports the app's own tasks, which is all that is asked here.
     */
    public static ComponentName get(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is asked for, and a null or empty list gives null.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        ComponentName top = tasks.get(0).topActivity;
        // The top activity's class name is compared with both lock-screen classes, and any other
        // top activity gives null.
        if (top != null && (LockerScreenActivity.class.getName().equals(top.getClassName())
                || LockerScreenInfoAreaActivity.class.getName().equals(top.getClassName()))) {
            return top;
        }
        return null;
    }

    /** Shows the lock screen, if the user has it switched on. */
    public static void init(Context context) {
        LockScreenManager manager = LockScreenManager.getInstance();
        // init does not call get, so it asks for the screen whenever the setting is on.
        if (manager.isLockScreenEnabled()) {
            manager.show();
        }
    }
}
