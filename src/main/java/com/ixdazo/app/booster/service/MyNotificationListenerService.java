/*
 * Logs the ticker text of every posted or removed notification and keeps the latest one in
 * lastTickerText. When a posted ticker contains the bracketed marker string, it fires the
 * notification's own content intent, which opens whatever the posting app attached to it.
 */
package com.ixdazo.app.booster.service;

import android.app.PendingIntent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class MyNotificationListenerService extends NotificationListenerService {
    private String lastTickerText;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.i("NotificationListener", "Notification posted");
        // Notifications without ticker text are only logged as "null" and never reach the marker
        // check.
        if (sbn.getNotification().tickerText != null) {
            lastTickerText = sbn.getNotification().tickerText.toString();
            /**
             * 截获微信红包通知
             */
            Log.i("NotificationListener_KEVIN", "Get Message-----" + lastTickerText);
            if (lastTickerText.contains("[微信红包]")) {
                try {
                    sbn.getNotification().contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.i("NotificationListener", "null");
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("NotificationListener", "Notification removed");
        if (sbn.getNotification().tickerText != null) {
            lastTickerText = sbn.getNotification().tickerText.toString();
            Log.i("NotificationListener_KEVIN", "Get Message-----" + lastTickerText);
        }
    }
}
