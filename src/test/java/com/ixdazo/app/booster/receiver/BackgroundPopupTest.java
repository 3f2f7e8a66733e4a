/*
 * Each test sends the broadcasts or fires the alarms the system would, drains the main looper, and
 * reads which TimingTaskActivity pop-up started, by its type_extra. setUp rebuilds the static
 * state the receivers read: AppConfig, the call receiver's last state and number, the current
 * pop-up and the activity monitor flag. It also writes the provider keys the gates use and sets a
 * remote config with scenes on. nextPopupType takes one started activity and asserts that nothing
 * else was started, so every check means exactly zero or one pop-up.
 */
package com.ixdazo.app.booster.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;
import android.widget.TextView;

import app.ad.cache.ConfigManager;

import com.ixdazo.app.booster.common.CommonJobService;
import com.ixdazo.app.booster.model.ContactInfo;
import com.ixdazo.app.booster.scan.EngineTestEnv;
import com.ixdazo.app.booster.scan.ShadowProcessMemory;
import com.ixdazo.app.booster.settings.AlarmScheduler;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.sphelper.ProviderSpHelper;
import com.ixdazo.app.booster.ui.BatterySaverActivity;
import com.ixdazo.app.booster.ui.CpuCoolActivity;
import com.ixdazo.app.booster.ui.JunkCleanActivity;
import com.ixdazo.app.booster.ui.MainActivity;
import com.ixdazo.app.booster.ui.MemBoostActivity;
import com.ixdazo.app.booster.ui.SingleSettingActivity;
import com.ixdazo.app.booster.ui.TimingTaskActivity;
import com.nx.sdk.coinad.activity.ActivityMonitor;
import com.nxtools.app.cn3.booster.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The background jobs, each from the broadcast or alarm the system sends: the periodic notice,
 * the timing pop-ups of a wake-up, an install, an uninstall, a reconnect and a call, their gates,
 * and the pop-up's own setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class BackgroundPopupTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineTestEnv.setUp();
        // AppConfig's singleton is cleared by reflection, so initialize builds one for this test's
        // Application.
        setStatic(AppConfig.class, "instance", null);
        AppConfig.initialize(app);
        // lastState is private, hence reflection; the call receiver starts from an empty state.
        setStatic(NXIncomingCallReceiver.class, "lastState", "");
        NXIncomingCallReceiver.phoneNumber = null;
        TimingTaskActivity.currentActivity = null;
        ActivityMonitor.selfResume = false;
        // The provider's value cache outlives the test's Application: write what is relied on.
        ProviderSpHelper.putLong("timing_task_time", 0L);
        ProviderSpHelper.putLong("timing_task_time1", 0L);
        ProviderSpHelper.putBoolean("package_clean_opened", true);
        ProviderSpHelper.putBoolean("package_remove_opened", true);
        // The start's own wake-up arrives before the scenes are switched on.
        idle();
        // Installed ten minutes ago, scenes on in the remote config.
        AppConfig.getInstance(app).setFirstStartTime(System.currentTimeMillis() - 10 * 60 * 1000);
        // remoteConfig replaces the whole config object, so only these keys are set.
        remoteConfig("{\"scene\":{\"enabled\":true}}");
        // Forgets activities started during setup, so nextPopupType sees only what the test
        // causes.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void alarmPostsNoticeWhoseTapOpensItsTool() throws Exception {
        // Every pop-up sets the alarm again as it closes.
        Robolectric.buildActivity(TimingTaskActivity.class, popupIntent(1)).setup().get().finish();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last alarm whose pending intent carries the package name plus .Notification;
        // other alarms are ignored.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if ((app.getPackageName() + ".Notification").equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                alarm = a;
            }
        }
        long now = System.currentTimeMillis();
        // The first trigger falls within the next minute, and it repeats at
        // AlarmScheduler.repeatInterval.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 60 * 1000);
        assertEquals(AlarmScheduler.repeatInterval, alarm.interval);

        // The last notice is set just over one interval back, so the receiver's interval check
        // passes.
        AppConfig.getInstance(app).setLastNotiTime(now - NotificationReceiver.interval - 1);
        shadowOf(alarms).fireAlarm(alarm);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to twenty seconds, draining the main looper and sleeping 50 ms each round,
        // until notification 10086 is posted.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(nm).getNotification(10086) == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        Notification notice = shadowOf(nm).getNotification(10086);
        assertNotNull(notice);

        // Cleared, so the next started activity is the one the tap opens.
        shadowOf(app).clearNextStartedActivities();
        notice.contentIntent.send();
        idle();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The action is the package name plus a suffix; for example, package + .BOOST_CLEAN leaves
        // .BOOST_CLEAN, which maps to JunkCleanActivity.
        String suffix = tap.getAction().substring(app.getPackageName().length());
        Class<?> tool = suffix.equals(".BOOST_CLEAN") ? JunkCleanActivity.class
                : suffix.equals(".BOOST_MEMBOOST") ? MemBoostActivity.class
                : suffix.equals(".BOOST_CPUCOOL") ? CpuCoolActivity.class
                : suffix.equals(".BOOST_BATTERY") ? BatterySaverActivity.class : null;
        // MainActivity, given the tap intent, starts the tool for a result, and its component must
        // be the mapped class.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(tool.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void wakeUpInstallUninstallAndReconnectOpenTheirPopups() {
        // setPackage keeps the wake-up broadcast within this app's receivers.
        app.sendBroadcast(new Intent(app.getPackageName() + ".WAKEUP").setPackage(app.getPackageName()));
        idle();
        // The wake-up opens one of types 1, 2, 3, 6 or 7; this test does not pin which.
        assertTrue(Arrays.asList(1, 2, 3, 6, 7).contains(nextPopupType()));

        packageEvent(Intent.ACTION_PACKAGE_ADDED);
        Intent install = shadowOf(app).getNextStartedActivity();
        // An install opens pop-up type 4.
        assertEquals(4, install.getIntExtra("type_extra", -1));
        // The package bookkeeping is handed to its job.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(CommonJobService.class.getName(), job.getService().getClassName());
        Intent work = job.getTransientExtras().getParcelable("INTENT_PARAMS");
        assertEquals("package:com.example.game", ((Intent) work.getParcelableExtra("extra.intent")).getDataString());
        TimingTaskActivity popup = Robolectric.buildActivity(TimingTaskActivity.class, install).setup().get();
        assertEquals(app.getString(R.string.package_add_done),
                ((TextView) popup.findViewById(R.id.description)).getText().toString());

        // Without this reset the uninstall would fall within ten minutes of the install and be
        // held back, as the next test shows.
        ProviderSpHelper.putLong("timing_task_time1", 0L);
        packageEvent(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals(5, nextPopupType());

        // The first connect the app sees is skipped.
        connect();
        assertEquals(-1, nextPopupType());
        connect();
        // The second connect opens pop-up type 10.
        assertEquals(10, nextPopupType());
    }

    /** The function limit stops every pop-up; so do the scene switch and the receivers' intervals. */
    @Test
    public void limitSceneSwitchAndIntervalsHoldPopupsBack() throws Exception {
        // func.limited is true, so none of the sources that follow, the call included, may start a
        // pop-up.
        remoteConfig("{\"scene\":{\"enabled\":true},\"func\":{\"limited\":true}}");
        app.sendBroadcast(new Intent(app.getPackageName() + ".WAKEUP").setPackage(app.getPackageName()));
        packageEvent(Intent.ACTION_PACKAGE_ADDED);
        connect();
        connect();
        callRingsThenEnds("10086");
        assertEquals(-1, nextPopupType());

        // With the limit gone and only the scene switch off, the wake-up still starts nothing.
        remoteConfig("{\"scene\":{\"enabled\":false}}");
        app.sendBroadcast(new Intent(app.getPackageName() + ".WAKEUP").setPackage(app.getPackageName()));
        idle();
        assertEquals(-1, nextPopupType());

        // Within ten minutes of an install event, and within a minute of a reconnect pop-up.
        packageEvent(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals(-1, nextPopupType());
        // The earlier connects in this test already passed the first-connect skip, so this one
        // opens type 10, and the next, under a minute later, is held back.
        connect();
        assertEquals(10, nextPopupType());
        connect();
        assertEquals(-1, nextPopupType());
    }

    @Test
    public void callThatRingsThenEndsShowsMissedCallWithName() {
        // READ_CONTACTS is granted and Contacts is registered under the contacts authority, so the
        // name look-up reaches it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Dashes and spaces are dropped: the pop-up's contact number is 13800138000, which
        // Contacts answers.
        callRingsThenEnds("138-0013 8000");

        Intent missed = shadowOf(app).getNextStartedActivity();
        assertEquals(9, missed.getIntExtra("type_extra", -1));
        assertEquals("13800138000", ((ContactInfo) missed.getParcelableExtra("contact_extra")).getNumber());
        TimingTaskActivity popup = Robolectric.buildActivity(TimingTaskActivity.class, missed).setup().get();
        assertEquals("Alice", ((TextView) popup.findViewById(R.id.phone_num)).getText().toString());
        assertEquals(app.getString(R.string.missed_calls),
                ((TextView) popup.findViewById(R.id.missed_call)).getText().toString());
    }

    /** Newer systems send the ring twice, the second time without the number: the caller stays. */
    @Test
    public void secondRingWithoutNumberKeepsTheCaller() {
        // The first ring carries the number; callRingsThenEnds(null) then sends a second ring
        // without one, followed by idle.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800138000"));
        callRingsThenEnds(null);

        Intent missed = shadowOf(app).getNextStartedActivity();
        assertEquals(9, missed.getIntExtra("type_extra", -1));
        assertEquals("13800138000", ((ContactInfo) missed.getParcelableExtra("contact_extra")).getNumber());
    }

    @Test
    public void switchingPopupOffInItsSettingStopsIt() {
        // Type 4 is the install pop-up; its setting button opens SingleSettingActivity for that
        // pop-up.
        TimingTaskActivity popup = Robolectric.buildActivity(TimingTaskActivity.class, popupIntent(4)).setup().get();
        popup.findViewById(R.id.setting_btn).performClick();
        Intent open = shadowOf(popup).getNextStartedActivity();
        assertEquals(SingleSettingActivity.class.getName(), open.getComponent().getClassName());
        SingleSettingActivity setting = Robolectric.buildActivity(SingleSettingActivity.class, open).setup().get();
        RadioButton onOff = (RadioButton) setting.findViewById(R.id.single_setting_switch);
        assertTrue(onOff.isChecked());
        // The button toggles the radio, switching the install pop-up off.
        setting.findViewById(R.id.single_setting_btn).performClick();
        assertFalse(onOff.isChecked());

        packageEvent(Intent.ACTION_PACKAGE_ADDED);
        // With it off, an install starts nothing.
        assertEquals(-1, nextPopupType());
    }

    /** Its alarm's broadcast sets the next heart beat half an hour on. */
    @Test
    public void retainedMonitorHeartBeatSetsNextOne() {
        String action = app.getPackageName() + ".action.PKG_RETAINED_MONITOR_HEART_BEAT";
        app.sendBroadcast(new Intent(action));
        idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(action, shadowOf(next.operation).getSavedIntent().getAction());
        // The 29-minute lower bound leaves slack below the half hour for time passing during the
        // test.
        assertTrue(next.triggerAtTime > System.currentTimeMillis() + 29 * 60 * 1000);
    }

    /** Answers a phone look-up with one name. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the caller's projection, and the one value fills a
            // one-column row.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A row is added only when the last path segment is exactly 13800138000; any other
            // number gets an empty cursor.
            if ("13800138000".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The ring is drained before the idle state is sent; after the idle state, one second of
     * looper time runs the delayed end-of-call work. number may be null, which sends a ring with
     * no number.
     */
    private void callRingsThenEnds(String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private void packageEvent(String action) {
        // The package: URI is also the data string the job's wrapped intent is checked against.
        app.sendBroadcast(new Intent(action, Uri.parse("package:com.example.game")));
        idle();
    }

    private void connect() {
        // A connected wifi NetworkInfo, carried in the CONNECTIVITY_ACTION broadcast's
        // network-info extra.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        idle();
    }

    /** The type of the next pop-up started, -1 if none. */
    private int nextPopupType() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return -1;
        }
        assertEquals(TimingTaskActivity.class.getName(), next.getComponent().getClassName());
        // peek does not consume, so any second started activity fails the test.
        assertNull(shadowOf(app).peekNextStartedActivity());
        return next.getIntExtra("type_extra", -1);
    }

    private Intent popupIntent(int type) {
        return new Intent(app, TimingTaskActivity.class).putExtra("type_extra", type);
    }

    private void remoteConfig(String json) throws Exception {
        ConfigManager.getInstance(app).configJson = new JSONObject(json);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works on a declared field, so private statics can be set too; null clears an object field.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
