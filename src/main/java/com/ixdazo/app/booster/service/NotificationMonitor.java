/*
 * Handles posted notifications for two features controlled by AppConfig. When the grab switch is
 * on and a ticker containing the marker comes from a matching package, it shows a dialog through
 * DialogHelper unless the lock screen activity is on top. When notification cleaning is enabled,
 * it hides eligible notifications: it cancels them, saves them in NotificationDao, appends a JSON
 * summary to AppConfig's hidden set, broadcasts NOTIFICATION_POST_ACTION within the app and
 * refreshes the hidden-notifications display. Any exception is swallowed and logged only in debug
 * builds.
 */
package com.ixdazo.app.booster.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.data.NotificationDao;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.DialogHelper;
import com.ixdazo.app.booster.builder.NotificationHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

@SuppressLint("OverrideAbstract")
public class NotificationMonitor extends NotificationListenerService {

    private static final String TAG = NotificationMonitor.class.getSimpleName();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        super.onNotificationPosted(sbn, rankingMap);
        try {
            if (sbn.getNotification().tickerText != null) {
                String lastTickerText = sbn.getNotification().tickerText.toString();
                /**
                 * 截获微信红包通知
                 */
                Log.i("NotificationListener_KEVIN", "Get Message-----" + lastTickerText);
                // The grab check runs whether or not cleaning is enabled, because it comes before
                // the cleaning early return.
                if (AppConfig.requireInstance().isGrabRedSwitch()) {

                    if (lastTickerText.contains("[微信红包]")) {
                        // The package test uses contains, so any package name with that substring
                        // matches.
                        if (sbn.getPackageName().contains("com.tencent.mm")) {
                            // The lock screen activity is matched by its fully qualified class
                            // name as a string.
                            if (!AppUtils.isTopActivity(getBaseContext(), "com.ixdazo.app.booster.lockscreen.LockerScreenActivity")) {
                                DialogHelper.getInstance().showGrabRedDialog(getBaseContext(), sbn);
                            }
                        }
                    }
                }
            } else {
                Log.i("NotificationListener", "null");
            }

            // With cleaning off, nothing below runs.
            if (!AppConfig.getInstance(this).isNotificationCleanEnabled()) {
                return;
            }

            String packageName = sbn.getPackageName();
            Set<String> set = AppConfig.requireInstance().getNotificationWhiteList();
            for (String str : set) {
                if (DebugConfig.DEBUG) {
                    Log.d(TAG, "notification:" + str);
                }
            }
            // Whitelisted packages, this app's own notifications and ongoing notifications are
            // always left in place.
            if (set.contains(packageName)) {
                return;
            }
            if (packageName.equals(getPackageName())) {
                return;
            }

            if (sbn.isOngoing()) {
                return;
            }

            Notification notification = sbn.getNotification();
            CharSequence tickerText = notification.tickerText;
            String category = notification.category;

            Bundle extras = notification.extras;
            // The title prefers ticker text and falls back to EXTRA_TITLE; for example, no ticker
            // with a title of "Hi" gives "Hi".
            String title = "";
            if (tickerText != null) {
                title = tickerText.toString();
            }

            if (TextUtils.isEmpty(title)) {
                title = extras.getString(Notification.EXTRA_TITLE, "");
            }

            String message = extras.getString(Notification.EXTRA_TEXT, "");
            String messages = extras.getString(Notification.EXTRA_MESSAGES);
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "packageName:" + packageName + ",tickerText:" + tickerText
                        + ",category:" + category + ",sbn.getTag:" + sbn.getTag()
                        + ",notification.title:" + title
                        + ",message:" + message
                        + ",notification.id:" + sbn.getId()
                        + ",notification.key:" + notification.getSortKey()
                        + ",message:" + messages);
            }

            Set<String> hiddenNotifications = AppConfig.requireInstance().getHiddenNotificationSet();
            // A copy is edited and stored back, so the set returned by AppConfig is never
            // modified; a set that is not a HashSet throws ClassCastException, which the catch
            // below absorbs.
            Set<String> cloneSets = (HashSet<String>) ((HashSet<String>) hiddenNotifications).clone();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName", packageName);
            jsonObject.put("title", title);
            jsonObject.put("message", message);
            // postTime keeps otherwise identical notifications as distinct strings in the hidden
            // set.
            jsonObject.put("postTime", sbn.getPostTime());

            // Notifications with no ticker and no title stay visible.
            if (TextUtils.isEmpty(title)) {
                return;
            }

            // Notifications titled exactly "Power Clean" are left alone.
            if (title.equals("Power Clean")) {
                return;
            }

            PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            // Notifications from packages without a launchable activity are not hidden.
            if (intent == null) {
                //没有主界面
                return;
            }

            // The notification is cancelled before it is stored; the broadcast and the refresh run
            // only after the updated set has been saved.
            dismissNotification(sbn);

            NotificationDao notificationDao = NotificationDao.getInstance(this);
            notificationDao.saveNotification(packageName, title, message, sbn.getPostTime());
            cloneSets.add(jsonObject.toString());
            AppConfig.requireInstance().setHiddenNotificationSet(cloneSets);
            Intent receiveIntent = new Intent();
            receiveIntent.setAction("NOTIFICATION_POST_ACTION");
            // setPackage limits the broadcast to this app's receivers.
            receiveIntent.setPackage(getPackageName());
            sendBroadcast(receiveIntent);
            NotificationHelper.showHiddenNotifications(this);

        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "exception:" + e.getMessage());
            }
        }
    }

    /**
     * On API 21 and later the notification is cancelled by its key; earlier versions use package,
     * tag and id.
     */
    public void dismissNotification(StatusBarNotification statusBarNotification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上版本
            String mNotificationKey = statusBarNotification.getKey();
            cancelNotification(mNotificationKey);
        } else {
            cancelNotification(statusBarNotification.getPackageName(), statusBarNotification.getTag(), statusBarNotification.getId());
        }
    }

    /**
     * Disables and immediately re-enables the listener component, using DONT_KILL_APP so the app
     * process keeps running during both state changes.
     */
    public static void toggleNotificationListenerService(Context context) {
        Log.e(TAG, "toggleNotificationListenerService");
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationMonitor.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context, NotificationMonitor.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

}
