/*
 * Stand-in for com.ak.NotificationUtil, the background-launch SDK (not served). A plain stand-in:
 * it starts activities and posts notifications through the ordinary Android APIs, with no
 * vendor tricks. The SDK is never given a context for launches, so it uses the application's
 * (BoostApplication.getInstance()).
 */
package com.ak;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.ixdazo.app.booster.BoostApplication;

public class NotificationUtil {

    /**
     * Background activity starts are open below Android 10; from 10 on, the overlay permission
     * opens them.
     */
    public static boolean hasBackgroundPermission() {
        return Build.VERSION.SDK_INT < 29 || Settings.canDrawOverlays(BoostApplication.getInstance());
    }

    /** Starts the activity from the background; the intent carries FLAG_ACTIVITY_NEW_TASK. */
    public static void launch(Intent intent) {
        BoostApplication.getInstance().startActivity(intent);
    }

    public static void startActivity(Intent intent) {
        BoostApplication.getInstance().startActivity(intent);
    }

    public static void notify(Context context, Notification notification, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /** The SDK's acknowledgement of a launched activity: nothing to do here. */
    public static void handleIntent(Intent intent) {
    }
}
