/*
 * Builds and posts the app's status-bar notifications from custom RemoteViews layouts: a one-off
 * prompt under id 10086, an ongoing summary under NOTIFICATION_ID, an ongoing two-ring gauge
 * handed to NotificationUtil with id 100, and a download entry under id 3. On API 26 and later,
 * each method creates its own NotificationChannel before posting. Each tap target is a
 * PendingIntent to MainActivity, and its action string, prefixed with the package name, tells the
 * requests apart. The gauge stores the percentage it shows in AppConfig, so the next post drifts
 * from that value instead of jumping. The remaining helpers check notification permission and open
 * settings screens, falling back to coarser screens when a finer one fails.
 */
package com.ixdazo.app.booster.builder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ak.NotificationUtil;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.data.NotificationDao;
import com.ixdazo.app.booster.model.AppEntry;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.ui.MainActivity;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.ixdazo.app.booster.util.Logger;
import com.ixdazo.app.booster.util.MemoryUtils;
import com.ixdazo.app.booster.view.CircleProgressView;
import com.nxtools.app.cn3.booster.R;

import java.util.List;
import java.util.Random;

/**
 * 通知管理
 */
public class NotificationHelper {

    public static int defaultFlag = Notification.DEFAULT_SOUND;
    /**
     * This holds the same id string as notificationChannelId, so on API 26+ the boost and prompt
     * notifications share one channel, each call passing its own channel name.
     */
    private static String boostChannelId = "notification_chanel";
    private static String boostChannelName = "boost_notification_chanel";
    private static String cleanChannelId = "clean_notification_chanel_id";
    private static String cleanChannelName = "clean_notification_chanel_name";
    private static String notificationChannelId = "notification_chanel";
    private static String toolsChannelName = "Tools";

    /**
     * Posts a dismissable prompt under the fixed id 10086, so a new prompt replaces the previous
     * one. A type from 5 to 8 picks the layout icon, the small icon and the intent action suffix
     * (.BOOST_CLEAN, .BOOST_MEMBOOST, .BOOST_CPUCOOL, .BOOST_BATTERY). Any other type keeps the
     * .BOOST_CLEAN action and the clean small icon, and leaves notice_icon as the layout defines
     * it.
     */
    public static void showNotice(Context context, int type, String title, String desc, String btn) {
        // The time is stored before anything is built, so it is recorded even if a later step
        // throws.
        AppConfig.getInstance(context).setLastNotiTime(System.currentTimeMillis());
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
        views.setTextViewText(R.id.notice_title, title);
        views.setTextViewText(R.id.notice_description, desc);
        views.setTextViewText(R.id.notice_btn, btn);
        Intent intent = new Intent(context, MainActivity.class);
        // This is the action used when type is outside 5 to 8. For example, type 3 opens
        // MainActivity with .BOOST_CLEAN and sets no icon.
        String action = context.getPackageName() + ".BOOST_CLEAN";
        switch (type) {
            case 5:
                views.setImageViewResource(R.id.notice_icon, R.mipmap.noti_clean_icon);
                action = context.getPackageName() + ".BOOST_CLEAN";
                break;
            case 6:
                views.setImageViewResource(R.id.notice_icon, R.mipmap.noti_boost_icon);
                action = context.getPackageName() + ".BOOST_MEMBOOST";
                break;
            case 7:
                views.setImageViewResource(R.id.notice_icon, R.mipmap.noti_cpu_icon);
                action = context.getPackageName() + ".BOOST_CPUCOOL";
                break;
            case 8:
                views.setImageViewResource(R.id.notice_icon, R.mipmap.noti_battery_icon);
                action = context.getPackageName() + ".BOOST_BATTERY";
                break;
            default:
                break;
        }
        intent.setAction(action);
        // This is the only notification here whose intent carries the "from" extra.
        intent.putExtra("from", "notification");
        // showHiddenNotifications also uses request code 0 for MainActivity, but its different
        // action keeps the two PendingIntents apart. Repeated calls here update this one's extras
        // through FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotifiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on. Creating an existing id again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel androidChannel = new NotificationChannel(notificationChannelId,
                    toolsChannelName, NotificationManager.IMPORTANCE_LOW);
            mNotifiManager.createNotificationChannel(androidChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId);
        // This small icon stays only for types outside 5 to 8; the switch below overrides it for
        // the others.
        builder.setSmallIcon(R.mipmap.clean_notification_small_icon)  // statusBar显示图标
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContent(views)
                .setContentIntent(pendingIntent);

        switch (type) {
            case 5:
                builder.setSmallIcon(R.mipmap.clean_notification_small_icon);  // statusBar显示图标
                break;
            case 6:
                builder.setSmallIcon(R.mipmap.mem_notification_small_icon);
                break;
            case 7:
                builder.setSmallIcon(R.mipmap.cpu_notification_small_icon);
                break;
            case 8:
                builder.setSmallIcon(R.mipmap.ic_battery_notic);
                break;
            default:
                break;
        }

        // PRIORITY_MAX decides ranking only before API 26; on newer devices the channel's
        // IMPORTANCE_LOW applies instead.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        Notification noti = builder.build();
        // The id 10086 is separate from 10088, 100 and 3 used elsewhere, so this replaces only an
        // earlier prompt.
        mNotifiManager.notify(10086, noti);
    }

    /**
     * Posts, or cancels when empty, an ongoing summary under NOTIFICATION_ID. The title's count
     * comes from NotificationDao's normal list, while the icons come from
     * AppTaskUtils.loadAppNotifications, so the two figures are read from different sources. Any
     * exception is printed and swallowed, which leaves the previously posted summary in place.
     */
    public static void showHiddenNotifications(Context context) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
            NotificationDao dao = NotificationDao.getInstance(context);

            List mNotiList = dao.getNormalNotifications();

            String hiddenFormat = context.getResources().getString(R.string.hidden_notifications);
            AppTaskUtils.loadNotifications(context);
            List<AppEntry> packageNames = AppTaskUtils.loadAppNotifications(context);
            int packagenameSize = packageNames.size();//图片icon
            // With no apps to show, the ongoing summary is cancelled rather than posted empty, and
            // the method returns at once.
            if (packagenameSize == 0) {
                NotificationManager mNotifiManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifiManager.cancel(NOTIFICATION_ID);
                return;
            }
            String title, btnString;
            if (packagenameSize == 0) {
                title = context.getResources().getString(R.string.no_notifications);
                btnString = context.getResources().getString(R.string.enter);

                views.setViewVisibility(R.id.notification_icon_layout, View.GONE);
            } else {
                // The count goes into the format as a string; for example, a list of 12 entries
                // fills it with "12".
                title = String.format(hiddenFormat, mNotiList.size() + "");
                btnString = context.getResources().getString(R.string.remove);

                // Slots app_icon_1 to app_icon_7 take the first seven entries in list order. For
                // example, a list of 3 fills slots 1 to 3 and leaves the other slots as the layout
                // defines them.
                if (packagenameSize > 0) {
                    // Each icon is the one the app list loaded, so a package removed since then
                    // does not stop the update.
                    Drawable drawable1 = packageNames.get(0).getIcon();
                    views.setViewVisibility(R.id.app_icon_1, View.VISIBLE);
                    views.setImageViewBitmap(R.id.app_icon_1, BitmapUtils.drawableToBitmap(drawable1));
                }
                if (packagenameSize > 1) {
                    Drawable drawable2 = packageNames.get(1).getIcon();
                    views.setViewVisibility(R.id.app_icon_2, View.VISIBLE);
                    views.setImageViewBitmap(R.id.app_icon_2, BitmapUtils.drawableToBitmap(drawable2));
                }
                if (packagenameSize > 2) {
                    Drawable drawable3 = packageNames.get(2).getIcon();
                    views.setViewVisibility(R.id.app_icon_3, View.VISIBLE);
                    views.setImageViewBitmap(R.id.app_icon_3, BitmapUtils.drawableToBitmap(drawable3));
                }
                if (packagenameSize > 3) {
                    Drawable drawable4 = packageNames.get(3).getIcon();
                    views.setViewVisibility(R.id.app_icon_4, View.VISIBLE);
                    views.setImageViewBitmap(R.id.app_icon_4, BitmapUtils.drawableToBitmap(drawable4));
                }
                if (packagenameSize > 4) {
                    Drawable drawable5 = packageNames.get(4).getIcon();
                    views.setViewVisibility(R.id.app_icon_5, View.VISIBLE);
                    views.setImageViewBitmap(R.id.app_icon_5, BitmapUtils.drawableToBitmap(drawable5));
                }
                if (packagenameSize > 5) {
                    Drawable drawable6 = packageNames.get(5).getIcon();
                    views.setViewVisibility(R.id.app_icon_6, View.VISIBLE);
                    views.setImageViewBitmap(R.id.app_icon_6, BitmapUtils.drawableToBitmap(drawable6));
                }
                if (packagenameSize > 6) {
                    Drawable drawable7 = packageNames.get(6).getIcon();
                    views.setViewVisibility(R.id.app_icon_7, View.VISIBLE);
                    views.setImageViewBitmap(R.id.app_icon_7, BitmapUtils.drawableToBitmap(drawable7));
                }
                // An eighth or later entry only makes app_icon_8 visible and sets no bitmap, so it
                // shows whatever image the layout gives that slot.
                if (packagenameSize > 7) {
                    views.setViewVisibility(R.id.app_icon_8, View.VISIBLE);
                }

            }

            views.setTextViewText(R.id.notification_title, title);

            Intent intent = new Intent(context, MainActivity.class);
            String action = context.getPackageName() + ".BOOST_NOTIFICATION";
            intent.setAction(action);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setTextViewText(R.id.action_button, btnString);
            // The same PendingIntent serves both the button and, through setContentIntent below,
            // the notification body.
            views.setOnClickPendingIntent(R.id.action_button, pendingIntent);

            NotificationManager mNotifiManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel androidChannel = new NotificationChannel(cleanChannelId,
                        cleanChannelName, NotificationManager.IMPORTANCE_LOW);
                mNotifiManager.createNotificationChannel(androidChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, cleanChannelId);
            // The summary is ongoing and not auto-cancelled, so it stays until the empty-list
            // branch above cancels it.
            builder
                    .setSmallIcon(R.mipmap.notice_clean_icon)  // statusBar显示图标
                    .setContentTitle(title)
                    .setAutoCancel(false)
                    .setContent(views)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true);

            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setOngoing(true);

            Notification noti = builder.build();

            // Posting under the same id replaces the earlier summary, so each call refreshes it
            // rather than adding another.
            mNotifiManager.notify(NOTIFICATION_ID, noti);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The post and the cancel in showHiddenNotifications must use this same id, or the cancel
     * would not remove the summary.
     */
    private static final int NOTIFICATION_ID = 10088;

    /**
     * Builds the ongoing gauge with two ring images. The cunchu ring shows free memory, computed
     * as 100 minus MemoryUtils' used percent. The neicun ring shows a figure drawn from the stored
     * last progress and the time since the last boost, and that figure is saved back. Both rings
     * use three colour pairs: below 45, from 45 to 79, and 80 and up.
     */
    public static void showBoostNotification(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.boost_notification_layout);
        // For example, a used percent of 70 gives freePercent 30, which is drawn with the first
        // colour pair.
        int freePercent = 100 - MemoryUtils.getUsedPercent();
        views.setTextViewText(R.id.cunchu_num, freePercent + "%");
        CircleProgressView circleProgressView = new CircleProgressView(context);
        circleProgressView.setProgress(freePercent);
        if (freePercent < 45) {
            circleProgressView.setColors(context.getResources().getColor(R.color.color_FF94E8C4),
                    context.getResources().getColor(R.color.color_FF0CC575));
        } else if (freePercent < 80) {
            circleProgressView.setColors(context.getResources().getColor(R.color.color_FFFFD591),
                    context.getResources().getColor(R.color.color_FFFF924A));
        } else {
            circleProgressView.setColors(context.getResources().getColor(R.color.color_FFFFA591),
                    context.getResources().getColor(R.color.color_FFEE4800));
        }
        // Each ring is drawn off-screen: the view is laid out to a bitmap 10 dp wide and 45 dp
        // tall and drawn into it. A RemoteViews can carry a bitmap but not a custom View.
        Bitmap bitmapMain2 = Bitmap.createBitmap(AppUtils.dipToPx(context, 10), AppUtils.dipToPx(context, 45), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmapMain2);
        circleProgressView.layout(0, 0, AppUtils.dipToPx(context, 10), AppUtils.dipToPx(context, 45));
        circleProgressView.draw(canvas2);
        views.setImageViewBitmap(R.id.cunchu_image, bitmapMain2);

        Logger.log("aaaaaaaaa1", bitmapMain2.getWidth() + "," + bitmapMain2.getHeight());

        // 显示值在上次的值附近随机浮动，距上次加速超过 MIN 时取较高区间
        int shownPercent = 0;
        int lastProgress = AppConfig.requireInstance().getLastProgress();
        // When at least MIN has passed since the last boost, a stored value under 60 jumps into
        // the range 60 to 89. A stored value of 60 or more instead drifts down or up, staying
        // between 60 and 90.
        if (System.currentTimeMillis() - AppConfig.requireInstance().getLastBoostedTime() >= MIN) {
            if (lastProgress < 60) {
                // nextInt(30) + 60 gives 60 to 89 inclusive.
                shownPercent = new Random().nextInt(30) + 60;
            } else {
                // Draws of 5 to 9 out of 0 to 9 take this branch, a 50% chance. For example,
                // lastProgress 62 falls to 58–62 and is then clamped to 60–62.
                if (new Random().nextInt(10) > 4) {
                    int temp = lastProgress - new Random().nextInt(5);
                    if (temp < 60) {
                        temp = 60;
                    }
                    shownPercent = temp;
                } else {
                    // For example, lastProgress 85 rises to 85–94 and is then capped to 85–90.
                    int temp = lastProgress + new Random().nextInt(10);
                    if (temp > 90) {
                        temp = 90;
                    }
                    shownPercent = temp;
                }
            }
        } else {
            // Within MIN of a boost, a stored 0 or any value of 60 or more resets to 30–44. Values
            // from 1 to 59 drift with the same 50/50 split, but are clamped to 30–45.
            if (lastProgress < 60) {
                if (lastProgress == 0) {
                    shownPercent = new Random().nextInt(15) + 30;
                } else {
                    if (new Random().nextInt(10) > 4) {
                        // For example, lastProgress 20 drops to 16–20 and is raised to 30, so a
                        // low value snaps into the range.
                        int temp = lastProgress - new Random().nextInt(5);
                        if (temp < 30) {
                            temp = 30;
                        }
                        shownPercent = temp;
                    } else {
                        // For example, lastProgress 40 rises to 40–49 and is capped at 45, one
                        // above the 30–44 reset range.
                        int temp = lastProgress + new Random().nextInt(10);
                        if (temp > 45) {
                            temp = 45;
                        }
                        shownPercent = temp;
                    }
                }
            } else {
                shownPercent = new Random().nextInt(15) + 30;
            }
        }

        // The value is saved before it is drawn, so the next call drifts from it. The neicun text
        // and ring both show exactly this stored value.
        AppConfig.requireInstance().setLastProgress(shownPercent);

        views.setTextViewText(R.id.neicun_num, shownPercent + "%");
        CircleProgressView circleProgressView2 = new CircleProgressView(context);
        circleProgressView2.setProgress(shownPercent);
        if (shownPercent < 45) {
            circleProgressView2.setColors(context.getResources().getColor(R.color.color_FF94E8C4),
                    context.getResources().getColor(R.color.color_FF0CC575));
        } else if (shownPercent < 80) {
            circleProgressView2.setColors(context.getResources().getColor(R.color.color_FFFFD591),
                    context.getResources().getColor(R.color.color_FFFF924A));
        } else {
            circleProgressView2.setColors(context.getResources().getColor(R.color.color_FFFFA591),
                    context.getResources().getColor(R.color.color_FFEE4800));
        }
        Bitmap bitmapMain3 = Bitmap.createBitmap(AppUtils.dipToPx(context, 10), AppUtils.dipToPx(context, 45), Bitmap.Config.ARGB_8888);
        Canvas canvas3 = new Canvas(bitmapMain3);
        circleProgressView2.layout(0, 0, AppUtils.dipToPx(context, 10), AppUtils.dipToPx(context, 45));
        circleProgressView2.draw(canvas3);
        views.setImageViewBitmap(R.id.neicun_image, bitmapMain3);

        String alarmString = "android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound;
        Uri alarmSound = Uri.parse(alarmString);
        Intent intent = new Intent(context, MainActivity.class);
        String action = context.getPackageName() + ".BOOST_MAIN";
        intent.setAction(action);
        // Request code 100 and the .BOOST_MAIN action keep this PendingIntent apart from the two
        // that use code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotifiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context);
        // setAutoCancel is called twice and the later false value is the one kept. Together with
        // setOngoing(true), this means the gauge cannot be swiped away.
        mBuilder.setSmallIcon(R.mipmap.notification_small_icon)  // statusBar显示图标
                .setAutoCancel(true)
                .setContent(views)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setSound(alarmSound)
                .setOngoing(true);
        // On API 26+, the builder is tied to boostChannelId once the channel exists. The content
        // title is set to the channel name only on those versions.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel androidChannel = new NotificationChannel(boostChannelId,
                    boostChannelName, NotificationManager.IMPORTANCE_LOW);
            mNotifiManager.createNotificationChannel(androidChannel);
            mBuilder.setChannelId(boostChannelId);
            mBuilder.setContentTitle(boostChannelName);
        }
        // The gauge is posted through NotificationUtil.notify with id 100. The NotificationManager
        // fetched above is used here only to create the channel.
        NotificationUtil.notify(context, mBuilder.build(), 100);
    }

    // 10 分钟（毫秒）
    static final long MIN = 10 * 60 * 1000L;

    /**
     * Shows download state under notification id 3. A progress from 0 to 100 fills a bar and
     * percent text, and any value above 100 switches to the finished layout. Each call rebuilds
     * and re-posts the notification with setOnlyAlertOnce, so progress updates to an entry already
     * showing do not alert again.
     */
    public static void showDownloadProgress(Context context, int progress) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "3";
        String channelName = "downloading";

        RemoteViews views;
        // For example, progress 42 sets the bar to 42 of 100 and the text to "42%", while 101
        // takes the else branch.
        if (progress <= 100) {
            views = new RemoteViews(context.getPackageName(), R.layout.download_notification);
            views.setProgressBar(R.id.download_seek, 100, progress, false);
            views.setTextViewText(R.id.progress_text, progress + "%");
        } else {
            if (DebugConfig.debug) Log.d("NotificationHelper", "suss");
            // Id 3 is cancelled before the finished layout is posted under the same id. The
            // completion then counts as a new notification, so setOnlyAlertOnce does not silence
            // it.
            mNotificationManager.cancel(3);
            views = new RemoteViews(context.getPackageName(), R.layout.download_suss_notification);
            views.setTextViewText(R.id.download_seek, context.getResources().getString(R.string.down_suss));
            mNotificationManager.cancel(3);
        }

        String alarmString = "android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound;
        Uri alarmSound = Uri.parse(alarmString);

        Notification mNotification = null;
        NotificationCompat.Builder builder;
        NotificationChannel notificationChannel = null;
        // The channel is configured here but registered only after the notification is built, just
        // before notify. The channel id "3" is a string and is separate from notification id 3.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(alarmSound, null);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
        }

        // API 26+ uses the framework builder bound to the channel id; older versions use
        // NotificationCompat with no channel.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotification = new Notification.Builder(context, channelId)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.up_small_img)
                    .setVibrate(new long[]{0})
                    .setSound(alarmSound)
                    .setOnlyAlertOnce(true)
                    .setCustomContentView(views)
                    .setDefaults(8)
                    .build();
        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setVibrate(new long[]{0});
            builder.setSound(alarmSound);
            builder.setWhen(System.currentTimeMillis());
            builder.setOnlyAlertOnce(true);
            builder.setSmallIcon(R.mipmap.up_small_img);
            builder.setCustomContentView(views);
            builder.setDefaults(8);
            mNotification = builder.build();
        }

        // On both branches, this replaces whatever defaults the builder stored with DEFAULT_SOUND
        // alone.
        mNotification.defaults = Notification.DEFAULT_SOUND;
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Every call uses id 3, so each update replaces the previous entry.
        mNotificationManager.notify(3, mNotification);
    }

    //是否有通知权限
    public static boolean isNotificationEnabled(Context context) {
        // Uses the application context and reports whether the app's notifications are enabled as
        // a whole, not per channel.
        return NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
    }

    //打开通知权限设置
    public static void openNotificationSettings(Activity activity) {
        // On API 26+, this opens the app's own notification settings, chosen by package name;
        // older versions go to openAppSettingsSafely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
            activity.startActivity(intent);
        } else {
            openAppSettingsSafely(activity);

        }
    }

    /**
     * API 22 and below go straight to the general settings screen. Newer versions try the app
     * details page and fall back to general settings if starting it throws.
     */
    public static void openAppSettingsSafely(Activity activity) {
        final int currSdkInt = Build.VERSION.SDK_INT;
        if (currSdkInt <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            openSystemSettings(activity);
        } else {
            try {
                openAppDetailsSettings(activity);
            } catch (Exception e) {
                e.printStackTrace();
                openSystemSettings(activity);
            }
        }
    }

    /**
     * Opens this app's details page through a package: URI. Exceptions from startActivity reach
     * the caller, and openAppSettingsSafely depends on that for its fallback.
     */
    public static void openAppDetailsSettings(Activity activity) {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    // 打开系统设置
    public static void openSystemSettings(Activity activity)
    {
        // This is the last fallback: a failure here is only printed, and the user stays on the
        // current screen.
        try {
            Intent systemsettings = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(systemsettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the boost gauge only when FuncLimitChecker reports no limit and AppConfig's
     * show-notification flag is on.
     */
    public static void sendNotification(Context context) {
        if (DebugConfig.debug) Log.d("Notification", "sendNotification user:");

        if(!FuncLimitChecker.checkFunctionLimited(context)) {
            if (AppConfig.getInstance(context).isNotificationShow()) {
                showBoostNotification(context);
            }
        }
    }
}
