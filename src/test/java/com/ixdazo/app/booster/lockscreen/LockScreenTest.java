/*
 * Launches MainActivity to get the start intent for the lock-screen service, builds that service
 * by hand, and then drives it with screen-off, battery and phone-state broadcasts. screenOffIntent
 * sends the screen-off broadcast and joins any worker threads the receiver started. It then
 * searches the started activities for the lock screen's intent, which screenOff turns into a live
 * LockerScreenActivity. The main looper is drained after each step, so posted work has run before
 * any assert.
 */
package com.ixdazo.app.booster.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdazo.app.booster.scan.EngineTestEnv;
import com.ixdazo.app.booster.scan.ShadowProcessMemory;
import com.ixdazo.app.booster.service.CoinLockScreenService;
import com.ixdazo.app.booster.ui.MainActivity;
import com.ixdazo.app.booster.util.AppUtils;
import com.nxtools.app.cn3.booster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The lock screen, from the app's start: the main screen starts the lock-screen service, and the
 * screen-off broadcast brings the lock screen up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class LockScreenTest {

    private Application app;
    /**
     * Created and started in setUp for each test; only the keyguard test destroys it.
     */
    private ServiceController<CoinLockScreenService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EngineTestEnv.setUp();
        // The launch starts the service; the system then creates it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric records startService without creating the service, so the test builds it
        // from the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CoinLockScreenService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1): no flags, start id 1.
        service = Robolectric.buildService(CoinLockScreenService.class, started).create().startCommand(0, 1);
    }

    /** The service holds the system's keyguard off while it runs, and gives it back when stopped. */
    @Test
    public void stoppedServiceGivesTheKeyguardBack() {
        // A new lock is made only to read the keyguard state; it shows the state the running
        // service set.
        KeyguardManager.KeyguardLock keyguard = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        assertFalse(shadowOf(keyguard).isEnabled());
        service.destroy();
        assertTrue(shadowOf(keyguard).isEnabled());
    }

    /** Each screen-off reads the call state through the one listener the receiver registered. */
    @Test
    public void screenOffsShareOneCallStateListener() {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        screenOffIntent();
        // getListener returns the listener last registered with the telephony shadow.
        Object first = shadowOf(phone).getListener();
        assertNotNull(first);
        screenOffIntent();
        screenOffIntent();
        // The same object after two more screen-offs, so the later ones registered no new
        // listener.
        assertSame(first, shadowOf(phone).getListener());
    }

    @Test
    public void showsTimeDateAndBatteryThenCharging() {
        // Ninety minutes in milliseconds, which later shows as 1:30.
        shadowOf(app.getSystemService(BatteryManager.class)).setChargeTimeRemaining(90 * 60 * 1000L);
        sendBattery(57, 0);
        // The clock is read just before and just after the lock screen comes up, so a minute
        // boundary in between still matches one of the two.
        String before = clock();
        LockerScreenActivity lock = screenOff();
        String after = clock();

        String time = text(lock, R.id.lock_screen_current_time);
        assertTrue(time, time.equals(before) || time.equals(after));
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertTrue(text(lock, R.id.lock_screen_week_day).contains(day));
        // Unplugged, the status label is this fixed text and the percent appears in the second
        // time field.
        assertEquals("剩余电量", text(lock, R.id.lock_screen_charge_status));
        assertEquals("57%", text(lock, R.id.lock_screen_charge_time_left1));

        // Plugged in, the label switches to remaining charging time, the first time field shows
        // the platform's figure, and the percent field is hidden.
        sendBattery(60, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(app.getString(R.string.dg_lockscreen_lock_remaining_charging_time),
                text(lock, R.id.lock_screen_charge_status));
        assertEquals("1:30", text(lock, R.id.lock_screen_charge_time_left));
        assertEquals(View.GONE, lock.findViewById(R.id.lock_screen_charge_time_left1).getVisibility());

        // At 100 percent the label reads complete and the time field is hidden.
        sendBattery(100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(app.getString(R.string.dg_lockscreen_lock_charging_complete),
                text(lock, R.id.lock_screen_charge_status));
        assertEquals(View.GONE, lock.findViewById(R.id.lock_screen_charge_time_left).getVisibility());
    }

    /** A status handed on from another thread reaches the views on the main thread. */
    @Test
    public void statusFromWorkerThreadIsShownOnMainThread() throws Exception {
        sendBattery(30, 0);
        final LockerScreenActivity lock = screenOff();
        final BatteryMonitor.BatteryStatus status = new BatteryMonitor.BatteryStatus();
        status.level = 31;
        // Calls updateChargeStatus off the main thread; the text changes only after idle(), so the
        // update must reach the views through the main looper.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                lock.updateChargeStatus(status);
            }
        });
        worker.start();
        worker.join(5000);
        idle();
        assertEquals("31%", text(lock, R.id.lock_screen_charge_time_left1));
    }

    @Test
    public void settingsSwitchTurnsLockScreenOff() {
        LockerScreenActivity lock = screenOff();
        // The settings button opens a popup window whose content view holds the switch.
        lock.findViewById(R.id.lockscreen_settings).performClick();
        View switchButton = shadowOf(app).getLatestPopupWindow()
                .getContentView().findViewById(R.id.setting_switch);
        switchButton.performClick();
        assertFalse(LockScreenManager.getInstance().isLockScreenEnabled());
        // With the lock screen off, a screen-off no longer starts LockerScreenActivity.
        assertNull(screenOffIntent());
    }

    @Test
    public void swipeOrCallClosesIt() {
        LockerScreenActivity lock = screenOff();
        // A drag of 0.3 of the width leaves the lock screen open and 0.5 finishes it, so the
        // closing distance lies between the two.
        swipe(lock, 0.3f);
        assertFalse(lock.isFinishing());
        swipe(lock, 0.5f);
        assertTrue(lock.isFinishing());

        LockerScreenActivity second = screenOff();
        // The shadow's call state and the broadcast both say ringing, so the receiver sees ringing
        // from either source.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertTrue(second.isFinishing());
    }

    /** Drags right across the given share of the screen's width over the slide area. */
    private void swipe(LockerScreenActivity lock, float share) {
        View slide = lock.findViewById(R.id.lock_screen_bottom_slide);
        int dx = (int) (AppUtils.getScreenWidth(app) * share);
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    /**
     * Fails the test if no lock screen was started, then builds it from the started intent so it
     * gets the same extras.
     */
    private LockerScreenActivity screenOff() {
        Intent intent = screenOffIntent();
        assertNotNull(intent);
        return Robolectric.buildActivity(LockerScreenActivity.class, intent).setup().get();
    }

    /**
     * Sends the screen-off broadcast and waits for the receiver's check to finish; gives the
     * lock-screen intent it started, or null.
     */
    private Intent screenOffIntent() {
        // A snapshot of the live threads, so only threads started after the broadcast are joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // One second of looper time lets the receiver's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default Thread- name prefix are waited on; named threads
            // are left running.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        Intent started;
        // Drains the started-activity queue and discards other activities on the way; null means
        // no lock screen was asked for.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null
                    && LockerScreenActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private void sendBattery(int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // Scale 100, so level is the percent shown.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app.sendStickyBroadcast(intent);
        idle();
    }

    private static String clock() {
        Calendar c = Calendar.getInstance();
        // Locale.US keeps ASCII digits; this zero-padded 24-hour form is what the lock screen's
        // time text is compared against.
        return String.format(Locale.US, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static String text(LockerScreenActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
