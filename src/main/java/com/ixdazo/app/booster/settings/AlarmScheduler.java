/*
 * Schedules a repeating wake-up alarm that broadcasts an intent with the action
 * "<package>.Notification", limited to this app's own package. The first alarm fires one minute
 * after the call, and later ones follow every repeatInterval milliseconds.
 */
package com.ixdazo.app.booster.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixdazo.app.booster.config.DebugConfig;

public class AlarmScheduler {
    private static final String tag = "AlarmScheduler";
    // One minute in debug builds, ten minutes otherwise
    public static final int repeatInterval = DebugConfig.DEBUG ? 60 * 1000 : 60 * 1000 * 10;

    public static void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".Notification");
        intent.setPackage(context.getPackageName());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The request code 0, the same action and FLAG_UPDATE_CURRENT give the same PendingIntent
        // on every call, so AlarmManager replaces the earlier alarm instead of adding a second
        // one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, repeatInterval, pendingIntent);

    }
}
