/*
 * Drives the settings screen and the screens it opens under Robolectric by clicking real views,
 * then checks the stored AppConfig values, posted notifications and started intents that result.
 * Each later screen is built from the intent the screen before it started, so the test follows the
 * user's path and does not open screens directly. setUp must run first: it resets the singleton
 * instances and then initializes AppConfig. The static helpers for waiting on list rows,
 * installing launcher apps and clearing static fields are shared with ShellJobsTest, and
 * ShadowAppSizes supplies per-uid app sizes.
 */
package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdazo.app.booster.data.NotificationDao;
import com.ixdazo.app.booster.data.NotificationDbHelper;
import com.ixdazo.app.booster.scan.EngineTestEnv;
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
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** The settings screen, the screens it opens, and About, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppSizes.class)
public class SettingsFlowTest {

    /**
     * Application context from Robolectric, taken again for each test in setUp.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        EngineTestEnv.setUp();
        // Nulls each class's static "instance" field so no singleton and its stored state carry
        // over from an earlier test; this has to happen before AppConfig.initialize below.
        for (Class<?> c : new Class<?>[]{AppConfig.class, DialogHelper.class, NotificationDao.class, NotificationDbHelper.class}) {
            clearStatic(c, "instance");
        }
        app = RuntimeEnvironment.getApplication();
        // AppConfig is initialized only after its instance was cleared, so the settings this test
        // reads start from this run's application.
        AppConfig.initialize(app);
    }

    @Test
    public void toolbarSwitchPostsAndRemovesTheResidentNotification() {
        SettingsActivity settings = startSettings();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first click turns the resident notification on, and it is then looked up under id
        // 100 in the shadow NotificationManager.
        settings.findViewById(R.id.notification_btn).performClick();
        assertTrue(AppConfig.getInstance(app).isNotificationShow());
        Notification toolbar = shadowOf(manager).getNotification(100);
        assertNotNull(toolbar);
        // getSavedIntent returns the intent the PendingIntent wraps, so the tap target can be
        // checked: MainActivity, with the package name plus ".BOOST_MAIN" as the action.
        Intent open = shadowOf(toolbar.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(app.getPackageName() + ".BOOST_MAIN", open.getAction());

        // A second click toggles the setting back off and must cancel the notification under the
        // same id.
        settings.findViewById(R.id.notification_btn).performClick();
        assertFalse(AppConfig.getInstance(app).isNotificationShow());
        assertNull(shadowOf(manager).getNotification(100));
        // A freshly started settings screen must show the switch unchecked, so its state comes
        // from the stored setting and not from the old view.
        assertFalse(((android.widget.RadioButton) startSettings().findViewById(R.id.notification_switch)).isChecked());
    }

    @Test
    public void notificationCleanerOffStopsTheMonitorStoring() {
        // The installed app's package and uid 10123 match the ones post() puts on the
        // StatusBarNotification.
        installLauncherApp("com.example.chat", 10123, 0);
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        NotificationDao dao = NotificationDao.getInstance(app);

        // The monitor stores this first post, so the cleaner starts enabled, and one click on the
        // settings button later turns it off.
        monitor.onNotificationPosted(post("Hello"), null);
        assertEquals(1, dao.getNormalNotifications().size());

        startSettings().findViewById(R.id.notification_mgr_btn).performClick();
        assertFalse(AppConfig.getInstance(app).isNotificationCleanEnabled());
        // A post made after the switch leaves the stored count at 1, so the monitor checks the
        // setting on every post.
        monitor.onNotificationPosted(post("Again"), null);
        assertEquals(1, dao.getNormalNotifications().size());
    }

    @Test
    public void fahrenheitChangesTheSettingAndTheCoolerResult() throws Exception {
        // The controller is kept so the settings screen can be paused and resumed later, as
        // happens when the unit screen closes on top of it.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.temp_unit_button).performClick();
        // The unit screen is built from the intent the settings screen started, so any extras in
        // that intent reach it.
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity unit = Robolectric.buildActivity(TempUnitActivity.class, next).setup().get();
        unit.findViewById(R.id.fahrenheit_btn).performClick();
        assertTrue(unit.isFinishing());
        assertFalse(AppConfig.getInstance(app).isCelsius());
        // The label is checked only after pause and resume, the point at which the screen is
        // expected to show the changed unit.
        controller.pause().resume();
        assertEquals(app.getString(R.string.fahrenheit), ((TextView) settings.findViewById(R.id.temp_unit)).getText().toString());

        // The cooler cooled the phone by 10 °C: its result page shows 18 °F.
        AppConfig.getInstance(app).setCooldownTemp(10f);
        // 10 °C of cooling becomes 18 °F because a temperature difference scales by 9/5 with no 32
        // offset (10 × 9 / 5 = 18). The result layout is put on the settings activity so that
        // showCollectCoin has a real root view to fill.
        settings.setContentView(R.layout.layout_result_page);
        // The first child of android.R.id.content is the root of the inflated result layout.
        View root = ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        settings.showCollectCoin(settings, root, "", false, 7);
        TextView temp = (TextView) root.findViewById(R.id.temp);
        // The temperature text is filled in later, so the loop sleeps and advances the main looper
        // 200 ms at a time, for up to 100 rounds, until the text is non-empty.
        for (int i = 0; i < 100 && temp.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // String.format builds the expected number with the default locale's decimal sign,
        // followed by the °F suffix.
        assertEquals(String.format("%.1f", 18f) + "°F", temp.getText().toString());
    }

    @Test
    public void ignoreListSavesTheCheckedApp() {
        // Installing the app with a launcher activity lets the white list show it as a row.
        installLauncherApp("com.example.game", 10124, 0);
        SettingsActivity settings = startSettings();
        settings.findViewById(R.id.ignore_list_button).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(WhiteListActivity.class, next).setup().get();
        ListView view = (ListView) list.findViewById(R.id.white_list);
        // The rows appear later, so the test waits for the first child before touching it.
        waitForRows(view);

        // The row at position 0 is taken to be the game: clicking its switch adds the package to
        // the white list, and a second click removes it.
        view.getChildAt(0).findViewById(R.id.switch_compat).performClick();
        assertTrue(AppConfig.getInstance(app).getWhiteList().contains("com.example.game"));
        view.getChildAt(0).findViewById(R.id.switch_compat).performClick();
        assertFalse(AppConfig.getInstance(app).getWhiteList().contains("com.example.game"));
    }

    @Test
    public void aboutShowsVersionAndOpensLinksAndMail() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        // The privacy text holds a link span, and clicking it must start a VIEW intent for a page
        // ending in privacy.html.
        clickFirstSpan((TextView) about.findViewById(R.id.privacy_policy_terms_of_service));
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().endsWith("privacy.html"));

        // The first link in the feedback text must start a SENDTO intent with a mailto URI.
        clickFirstSpan((TextView) about.findViewById(R.id.feed));
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    /**
     * Builds a settings screen and runs it through create, start and resume; each call gives a new
     * instance whose views are bound fresh to the stored settings.
     */
    private SettingsActivity startSettings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    /**
     * Builds a posted notification for com.example.chat with id 1, uid 10123 and the current user,
     * carrying the title only as tickerText.
     */
    private StatusBarNotification post(String title) {
        Notification notification = new Notification();
        notification.tickerText = title;
        return new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 10123, 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis());
    }

    /**
     * Calls the first ClickableSpan's onClick with the view, which is what a tap on that link
     * runs; a text with no link span fails with an index error.
     */
    private static void clickFirstSpan(TextView view) {
        ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class)[0].onClick(view);
    }

    /**
     * Waits for a ListView to get its first child, in up to 200 rounds of a 10 ms sleep, running
     * queued main-looper work and populating items. After about 2 seconds it returns with the list
     * still empty, leaving the failure to the caller's next step.
     */
    static void waitForRows(ListView view) {
        for (int i = 0; i < 200 && view.getChildCount() == 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(view).populateItems();
        }
    }

    /** Registers an installed user app with a launcher activity, as a device lists it. */
    static void installLauncherApp(String packageName, int uid, long installTime) {
        // firstInstallTime carries installTime, the value the app manager's time sort in
        // ShellJobsTest is expected to order by.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The uid also fixes the app's size, because ShadowAppSizes reports uid × 1024 code bytes.
        info.applicationInfo.uid = uid;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.storageUuid = android.os.storage.StorageManager.UUID_DEFAULT;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // A MAIN/LAUNCHER filter on a ".Main" activity makes the package appear in launcher-intent
        // queries, as an installed app with an icon does.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets a static field, private or not, to null by reflection. getDeclaredField finds only
     * fields declared on c itself, so a name that is not there throws NoSuchFieldException.
     */
    static void clearStatic(Class<?> c, String name) throws ReflectiveOperationException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
