/*
 * Exercises the notification manager, its white list and the red-envelope screens end to end under
 * Robolectric. setUp clears the static "instance" field of AppConfig, DialogHelper,
 * NotificationDao and NotificationDbHelper so every test starts from fresh singletons. It then
 * installs three packages, creates the NotificationMonitor service and keeps the DAO it later
 * inspects. Tests grant listener access through the secure setting, push notifications through
 * post(), which registers each with the shadow listener and calls onNotificationPosted directly,
 * and then read the activities, dialogs and DAO. Work the code hands to the main looper only runs
 * inside idle() or waitFor(), so every assertion about it follows one of them.
 */
package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdazo.app.booster.data.NotificationDao;
import com.ixdazo.app.booster.data.NotificationDbHelper;
import com.ixdazo.app.booster.scan.EngineTestEnv;
import com.ixdazo.app.booster.scan.ShadowProcessMemory;
import com.ixdazo.app.booster.service.NotificationMonitor;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.DialogHelper;
import com.nxtools.app.cn3.booster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The notification manager and the red-envelope alerts, driven as a user would: apps installed,
 * notification access granted in settings, notifications posted to the app's listener service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class NotificationManagerTest {
    /**
     * Both are installed with a launcher activity in setUp; WECHAT is also the package the
     * red-envelope test posts from, with a content intent into it.
     */
    private static final String CHAT = "com.example.chat";
    private static final String WECHAT = "com.tencent.mm";

    private Application app;
    private NotificationMonitor monitor;
    private NotificationDao dao;
    /**
     * Notification ids handed out by post(); it is pre-incremented, so the first id is 1 and every
     * post in a test gets its own key.
     */
    private int nextId;

    @Before
    public void setUp() throws Exception {
        // Runs before the singletons are rebuilt, so the config and DAO made below see the
        // environment this call prepares.
        EngineTestEnv.setUp();
        // Each listed class must declare a static field named exactly "instance", or
        // getDeclaredField throws and setUp fails.
        for (Class<?> c : new Class<?>[]{AppConfig.class, DialogHelper.class, NotificationDao.class,
                NotificationDbHelper.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            // The target is null because the field is static; setting it to null makes the next
            // getInstance or initialize build a new object instead of reusing one from an earlier
            // test.
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        AppConfig.initialize(app);
        install(CHAT, "Chat", true);
        install(WECHAT, "WeChat", true);
        // Installed without a launcher activity, so droppedNotificationsAreNotCancelled can post
        // from an app that has no launchable screen.
        install("com.example.sync", "Sync", false);
        // The service is created after the installs, so anything its onCreate looks up already
        // sees all three packages.
        monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        // Fetched after the reset, so this is the instance the screens and the monitor share
        // during the test.
        dao = NotificationDao.getInstance(app);
    }

    /**
     * Registers a minimal package with the shadow package manager; the label set here is the name
     * the by-app views show, for example "Chat".
     */
    private void install(String pkg, String label, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        // Only with launcher true does the package get a pkg + ".Main" activity with a
        // MAIN/LAUNCHER filter, which is what makes it appear as a launchable app.
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Writes NotificationMonitor's flattened component into enabled_notification_listeners, the
     * secure setting the system uses to record enabled listeners; the tests treat this as the user
     * granting access.
     */
    private void grantAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitor.class).flattenToString());
    }

    /** Posts a notification as the system hands it to the listener; true if it was cancelled. */
    private boolean post(String pkg, String ticker, String title, String text, PendingIntent content) {
        // The channel id "c" is arbitrary; any of ticker, title, text and content may be null, as
        // droppedNotificationsAreNotCancelled does with the title.
        Notification n = new Notification.Builder(app, "c").setTicker(ticker).setContentTitle(title)
                .setContentText(text).setContentIntent(content).build();
        // The shadow returns the key of the new active notification; the unique id keeps the keys
        // of one test apart.
        String key = shadowOf(monitor).addActiveNotification(pkg, ++nextId, n);
        StatusBarNotification sbn = null;
        // The shadow lists every active notification, so the one just added is picked out by its
        // key.
        for (StatusBarNotification s : monitor.getActiveNotifications()) {
            if (s.getKey().equals(key)) sbn = s;
        }
        // Calls the listener callback directly, as the system would, with a null ranking map.
        monitor.onNotificationPosted(sbn, null);
        // Lets the monitor's main-looper work, such as a cancel or a broadcast, finish before the
        // active list is read again.
        idle();
        // Cancelled means the key is no longer active; if it is still listed, post() returns
        // false.
        for (StatusBarNotification s : monitor.getActiveNotifications()) {
            if (s.getKey().equals(key)) return false;
        }
        return true;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 s of wall time: each round sleeps 20 ms so background threads can
     * progress, then advances the main looper 100 ms so posted and delayed messages run; the final
     * assert fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Pops the next intent started from the activity, checks that it targets the expected class,
     * and builds that activity from the same intent so its extras carry over.
     */
    private <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void postedNotificationsAreCancelledAndListedByTimeAndByApp() throws Exception {
        grantAccess();
        // Access is granted and nothing is stored yet, so the screen first settles on its empty
        // layout.
        NotiManagerActivity manager = Robolectric.buildActivity(NotiManagerActivity.class).setup().get();
        final ListView list = (ListView) manager.findViewById(R.id.notification_list);
        waitFor(() -> manager.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        // True means the monitor stored the notification and cancelled it from the shade.
        assertTrue(post(CHAT, null, "Bob", "hello", null));
        // The open screen reloads on the monitor's broadcast.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Row 0 is the only row; its title and message come from the posted notification.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", text(row, R.id.notification_title));
        assertEquals("hello", text(row, R.id.notification_message));

        // Switching to the by-app order hides the flat list and shows the expandable list, grouped
        // under the label given in install().
        manager.findViewById(R.id.orderby_app).performClick();
        ExpandableListView byApp = (ExpandableListView) manager.findViewById(R.id.notification_expandable_list);
        assertTrue(byApp.isShown());
        assertFalse(list.isShown());
        assertEquals("Chat", text(byApp.getExpandableListAdapter().getGroupView(0, true, null, byApp), R.id.group_name));

        // The summary notification opens the manager through the main screen.
        Notification summary = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotification(10088);
        // getSavedIntent gives the intent wrapped in the summary's PendingIntent; starting
        // MainActivity with it must forward to NotiManagerActivity with a request for a result.
        Intent tap = shadowOf(summary.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(NotiManagerActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void deleteAllEmptiesTheListAndSaysHowMany() throws Exception {
        grantAccess();
        // Both are posted before the screen exists, so the screen must load them from the DAO
        // rather than from a broadcast.
        post(CHAT, null, "Bob", "hello", null);
        post(WECHAT, null, "Ann", "hi", null);
        NotiManagerActivity manager = Robolectric.buildActivity(NotiManagerActivity.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.notification_list);
        // delete_all turns enabled only once the load has finished, so waiting on it keeps the
        // count below from being read too early.
        waitFor(() -> manager.findViewById(R.id.delete_all).isEnabled());
        assertEquals(2, list.getAdapter().getCount());

        manager.findViewById(R.id.delete_all).performClick();
        // The finish layout reports how many were deleted, here 2; afterwards both the adapter and
        // the DAO are empty.
        waitFor(() -> manager.findViewById(R.id.notification_clean_finish_layout).isShown());
        assertTrue(text(manager.findViewById(R.id.notification_clean_finish_layout),
                R.id.notifications_have_been_deleted).contains("2"));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, dao.getNormalNotifications().size());
    }

    /** Stored notifications of apps since uninstalled are passed over; the others still show. */
    @Test
    public void uninstalledAppsNotificationsArePassedOver() throws Exception {
        grantAccess();
        // Installed with a launcher activity so that its notification is stored; it is removed
        // again below along with CHAT.
        install("com.example.news", "News", true);
        post(CHAT, null, "Bob", "hello", null);
        post("com.example.news", null, "Daily", "headlines", null);
        post(WECHAT, null, "Ann", "hi", null);
        // After these removals two of the three stored records belong to packages that are gone,
        // so both views must show only WECHAT's record.
        shadowOf(app.getPackageManager()).removePackage(CHAT);
        shadowOf(app.getPackageManager()).removePackage("com.example.news");
        NotiManagerActivity manager = Robolectric.buildActivity(NotiManagerActivity.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.notification_list);
        waitFor(() -> manager.findViewById(R.id.delete_all).isEnabled());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann", text(list.getAdapter().getView(0, null, list), R.id.notification_title));
        ExpandableListView byApp = (ExpandableListView) manager.findViewById(R.id.notification_expandable_list);
        assertEquals(1, byApp.getExpandableListAdapter().getGroupCount());
        assertEquals("WeChat", text(byApp.getExpandableListAdapter().getGroupView(0, true, null, byApp), R.id.group_name));
    }

    @Test
    public void whitelistedAppsNotificationStays() throws Exception {
        grantAccess();
        // A new user has not given usage access (the list then shows no sizes).
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        NotiManagerActivity manager = Robolectric.buildActivity(NotiManagerActivity.class).setup().get();
        // notification_more starts the white list screen, which openNext builds from the started
        // intent.
        manager.findViewById(R.id.notification_more).performClick();
        NotificationWhiteListActivity whiteList = openNext(manager, NotificationWhiteListActivity.class);
        ListView apps = (ListView) whiteList.findViewById(R.id.notification_white_list);
        // Two rows, CHAT and WECHAT; the sync package, which has no launcher activity, is not
        // among them.
        waitFor(() -> apps.getAdapter().getCount() == 2);
        Adapter adapter = apps.getAdapter();
        View chatRow = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, apps);
            if ("Chat".equals(text(row, R.id.app_name))) chatRow = row;
        }
        // Switching on the row found by its label puts Chat on the notification white list.
        chatRow.findViewById(R.id.switch_compat).performClick();

        // The white-listed app's notification stays in the shade and is not stored, while WECHAT's
        // is cancelled; so the DAO holds exactly one record.
        assertFalse(post(CHAT, null, "Bob", "hello", null));
        assertTrue(post(WECHAT, null, "Ann", "hi", null));
        assertEquals(1, dao.getNormalNotifications().size());
    }

    @Test
    public void withoutAccessTheScreenAsksForIt() throws Exception {
        // No grantAccess here, so the screen opens on its permission layout.
        NotiManagerActivity manager = Robolectric.buildActivity(NotiManagerActivity.class).setup().get();
        assertTrue(manager.findViewById(R.id.notification_permission_layout).isShown());

        manager.findViewById(R.id.notification_permission_button).performClick();
        // Advances the main looper 100 ms so the starts the click posts, even after a short delay,
        // have happened before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // The guide opens over the settings screen, so it is the latest start.
        Intent guide = shadowOf(manager).getNextStartedActivity();
        assertEquals(GuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        // The second read gives the other started intent, the listener settings screen.
        Intent settings = shadowOf(manager).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());

        // The user grants access and comes back.
        grantAccess();
        // The settings screen returns no result, so RESULT_CANCELED is delivered; the screen
        // rechecks access and, now that it is granted, switches to its content.
        shadowOf(manager).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(manager.findViewById(R.id.notification_content_layout).isShown());
        assertFalse(manager.findViewById(R.id.notification_permission_layout).isShown());
    }

    @Test
    public void weChatRedEnvelopeShowsDialogAndOpeningRecordsIt() throws Exception {
        grantAccess();
        // With overlay permission already granted, the switch can turn on directly.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<GrabRedActivity> controller = Robolectric.buildActivity(GrabRedActivity.class).setup();
        GrabRedActivity grab = controller.get();
        // The title counts recorded envelopes, 0 before any; it is read from the decor view.
        assertEquals("0", text(grab.getWindow().getDecorView(), R.id.grab_title_text));
        grab.findViewById(R.id.switch_grab_red).performClick();
        assertTrue(AppConfig.requireInstance().isGrabRedSwitch());

        Intent chat = new Intent().setClassName(WECHAT, WECHAT + ".ui.LauncherUI");
        PendingIntent content = PendingIntent.getActivity(app, 0, chat, PendingIntent.FLAG_IMMUTABLE);
        // The ticker and text carry the envelope marker, and the content intent targets the chat
        // screen so the tap can be checked.
        post(WECHAT, "Bob: [微信红包]恭喜发财", "Bob", "[微信红包]恭喜发财", content);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping the dialog's grab view closes it and sends the notification's content intent, so
        // the next activity started from the application is LauncherUI.
        dialog.findViewById(R.id.grab_red_view).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(WECHAT + ".ui.LauncherUI", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Pausing and resuming makes the screen recount, which now gives "1".
        controller.pause().resume();
        assertEquals("1", text(grab.getWindow().getDecorView(), R.id.grab_title_text));
        grab.findViewById(R.id.grab_history).performClick();
        RedHistoryActivity history = openNext(grab, RedHistoryActivity.class);
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.history_red_list);
        // There is no window to lay the list out, so it is measured and laid out at 480 by 800 by
        // hand; without this the RecyclerView has no children to check.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getChildCount());
        assertEquals("Bob", text(rows.getChildAt(0), R.id.name));
    }

    @Test
    public void clearHistoryEmptiesIt() {
        // Stores one record of type "grabRed" straight through the DAO, so this test needs neither
        // the monitor nor access.
        dao.saveNotification(WECHAT, "Bob", "grabRed", 1700000000000L);
        ActivityController<RedHistoryActivity> controller = Robolectric.buildActivity(RedHistoryActivity.class).setup();
        RedHistoryActivity history = controller.get();
        // With a stored record the empty-history tip is hidden.
        assertFalse(history.findViewById(R.id.history_red_tip).isShown());

        history.findViewById(R.id.clean_grab_red).performClick();
        // The delete button of the confirmation dialog opened by the clean button.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(0, dao.getRedPacketNotifications().size());
        assertTrue(history.findViewById(R.id.history_red_tip).isShown());
        assertFalse(history.findViewById(R.id.history_red_list).isShown());

        // A record that comes in later shows on the next resume.
        dao.saveNotification(WECHAT, "Ann", "grabRed", 1700000001000L);
        // The resume reloads from the DAO, so the new record shows the list again.
        controller.pause().resume();
        assertTrue(history.findViewById(R.id.history_red_list).isShown());
    }

    /** What the monitor drops unstored (no title, no launcher screen) stays in the shade. */
    @Test
    public void droppedNotificationsAreNotCancelled() {
        grantAccess();
        // A notification without a title is not stored, so the monitor leaves it in the shade.
        assertFalse(post(CHAT, null, null, "no title", null));
        // The sync package has no launcher activity, so its notification is neither stored nor
        // cancelled.
        assertFalse(post("com.example.sync", null, "Syncing", "3 files", null));
        assertEquals(0, dao.getNormalNotifications().size());
    }

    /** With access granted, switching on goes to the overlay permission, not back to access. */
    @Test
    public void grabRedSwitchAsksForOverlayOnceAccessIsGranted() {
        grantAccess();
        // Overlay permission is off, so turning the switch on must send the user to the overlay
        // settings first.
        ShadowSettings.setCanDrawOverlays(false);
        GrabRedActivity grab = Robolectric.buildActivity(GrabRedActivity.class).setup().get();
        grab.findViewById(R.id.switch_grab_red).performClick();

        // The started intent asks for overlay permission, and the switch setting stays false until
        // that is granted.
        Intent next = shadowOf(grab).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertFalse(AppConfig.requireInstance().isGrabRedSwitch());
    }
}
