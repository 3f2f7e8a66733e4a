/*
 * Drives the memory boost, CPU cooler and battery saver screens and the task killer white list
 * with apps that run() registers as running in the shadow ActivityManager. ShadowProcessMemory
 * gives every process the same PSS, so each app counts as APP_BYTES of memory. open() starts a
 * screen and waits until its scanning animation layout is gone, resultText() waits for the result
 * page and returns its figure, and await() polls by sleeping and advancing the main looper. setUp
 * clears AppConfig's static instance, so a white list, a clean time or a boost time from one test
 * never reaches the next.
 */
package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.scan.EngineTestEnv;
import com.ixdazo.app.booster.scan.ShadowProcessMemory;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.nxtools.app.cn3.booster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The boost, cooler and battery saver screens and the task killer white list, driven as a user
 * would, with background apps registered as running (each process uses ShadowProcessMemory's PSS).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class RunningAppsTest {
    /**
     * PSS is in KB, so it is multiplied by 1024 to give the byte count SizeFormatter formats.
     */
    private static final long APP_BYTES = ShadowProcessMemory.PSS_KB * 1024L;

    @Before
    public void setUp() throws Exception {
        EngineTestEnv.setUp();
        Field field = AppConfig.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        AppConfig.initialize(RuntimeEnvironment.getApplication());
    }

    /** Both apps are listed with their memory; the unchecked one is left running. */
    @Test
    public void memoryBoostListsAppsStopsCheckedAndShowsFreedMemory() throws Exception {
        // Two apps with uids 10061 and 10062, one process each.
        run("com.example.chat", 10061, "com.example.game", 10062);
        final Activity boost = open(MemBoostActivity.class);
        final ListView list = (ListView) boost.findViewById(R.id.lv_tasklist);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Each row shows its app's PSS in bytes.
        assertEquals(SizeFormatter.formatSize(APP_BYTES), text(row, R.id.tv_memory));
        // Position 1's package is noted, then that row is clicked to uncheck it; the header then
        // shows the size of the one app still checked, APP_BYTES.
        String kept = packageAt(list, 1);
        list.performItemClick(null, 1, 1);
        assertEquals(SizeFormatter.formatSize(APP_BYTES), text(boost, R.id.mr_used_percent));

        boost.findViewById(R.id.btn_boost).performClick();
        // The package at position 0, still checked, is the one that must be stopped.
        final String stopped = packageAt(list, 0);
        assertFalse(stopped.equals(kept));
        // getBackgroundPackage gives the last package passed to killBackgroundProcesses, so this
        // waits until the kill reached the checked app.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return stopped.equals(shadowOf(activityManager()).getBackgroundPackage());
            }
        });
        // One app was freed, so the result shows APP_BYTES and the config stores the freed amount
        // in KB.
        assertEquals(SizeFormatter.formatSize(APP_BYTES), resultText(boost));
        assertEquals(ShadowProcessMemory.PSS_KB, AppConfig.getInstance(boost).getLastCleanMem());

        // Going back sends a broadcast with the action package name + "BACK_ACTION" and type_extra
        // 6, then finishes; the last broadcast sent is the one read.
        boost.onBackPressed();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent back = sent.get(sent.size() - 1);
        assertEquals(boost.getPackageName() + "BACK_ACTION", back.getAction());
        assertEquals(6, back.getIntExtra("type_extra", -1));
        assertTrue(boost.isFinishing());
    }

    @Test
    public void cpuCoolerStopsAppsAndShowsTheDrop() throws Exception {
        run("com.example.chat", 10061, "com.example.game", 10062);
        Activity cool = open(CpuCoolActivity.class);
        cool.findViewById(R.id.btn_boost).performClick();
        assertEquals("1.0°C", resultText(cool));
        // The cooler records the time of its clean; it must be within a minute of now.
        assertTrue(System.currentTimeMillis() - AppConfig.getInstance(cool).getCpuLastClean() < 60000);
    }

    @Test
    public void batterySaverStopsAppsAndShowsTheirCount() throws Exception {
        run("com.example.chat", 10061);
        Activity saver = open(BatterySaverActivity.class);
        saver.findViewById(R.id.btn_boost).performClick();
        // One app was running, so the saver reports a count of 1.
        assertEquals("1", resultText(saver));
    }

    /** The box ticked in Settings' list keeps the app out of the boost's list and its kills. */
    @Test
    public void whitelistedAppIsNeitherListedNorStopped() throws Exception {
        run("com.example.chat", 10061, "com.example.game", 10062);
        // Usage access is off, as on a new user's device.
        Context app = RuntimeEnvironment.getApplication();
        // Usage access is set to MODE_IGNORED before the white list opens.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        final Activity settings = Robolectric.buildActivity(WhiteListforTaskKillerActivity.class).setup().get();
        final ListView apps = (ListView) settings.findViewById(R.id.white_list);
        // The list loads in the background, so the rows are counted only after both are in.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return apps.getCount() == 2;
            }
        });
        for (int i = 0; i < apps.getCount(); i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            // Rows are matched on the text in app_name, which for these installs is the package
            // name.
            if (text(row, R.id.app_name).equals("com.example.chat")) {
                ((CheckBox) row.findViewById(R.id.switch_compat)).performClick();
            }
        }
        // Ticking the box writes the package into AppConfig's task killer white list, which the
        // boost then reads.
        assertTrue(AppConfig.getInstance(settings).getTaskKillerWhitelist().contains("com.example.chat"));

        Activity boost = open(MemBoostActivity.class);
        ListView list = (ListView) boost.findViewById(R.id.lv_tasklist);
        // The boost lists only the app not white-listed and stops that one.
        assertEquals(1, list.getCount());
        assertEquals("com.example.game", packageAt(list, 0));
        boost.findViewById(R.id.btn_boost).performClick();
        // Called only to wait for the result page before the kill is checked.
        resultText(boost);
        assertEquals("com.example.game", shadowOf(activityManager()).getBackgroundPackage());
    }

    /** With usage access, the task killer's list puts the largest app first, also past 2 GiB. */
    @Test
    @Config(shadows = {ShadowProcessMemory.class, ShadowAppSizes.class})
    public void whiteListPutsTheLargestAppFirst() throws Exception {
        // ShadowAppSizes sizes an app by its uid, in KB: 3 GiB and 2 GiB.
        EngineTestEnv.install("com.example.movies", 3 << 20);
        // In KB, 3 << 20 is 3145728 (3 GiB) and 2 << 20 is 2097152 (2 GiB); in bytes both exceed
        // Integer.MAX_VALUE, 2147483647, so the sizes must be compared as longs for the order to
        // hold.
        EngineTestEnv.install("com.example.maps", 2 << 20);
        final Activity settings = Robolectric.buildActivity(WhiteListforTaskKillerActivity.class).setup().get();
        final ListView apps = (ListView) settings.findViewById(R.id.white_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return apps.getCount() == 2;
            }
        });
        // The larger app, movies, is row 0.
        assertEquals("com.example.movies", text(apps.getAdapter().getView(0, null, apps), R.id.app_name));
    }

    @Test
    public void nothingRunningSaysAlreadyOptimized() throws Exception {
        // No run() call, so no other app is registered as running and the result says the device
        // is already optimised, with no figure.
        Activity boost = open(MemBoostActivity.class);
        resultText(boost);
        View result = boost.findViewById(R.id.mem_boost_finish_layout).findViewById(R.id.result_content_layout);
        assertEquals(View.VISIBLE, result.findViewById(R.id.optimized).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.clean_data).getVisibility());
    }

    /** A second boost within five minutes shows the result at once, without scanning. */
    @Test
    public void repeatWithinFiveMinutesGoesStraightToResult() throws Exception {
        run("com.example.chat", 10061);
        // The last boost is set to 60 s ago, within the five minutes, so the screen opens on its
        // result with an empty list; it is built directly because there is no scan to wait for.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setLastBoostedTime(System.currentTimeMillis() - 60000);
        Activity boost = Robolectric.buildActivity(MemBoostActivity.class).setup().get();
        assertEquals(View.VISIBLE, boost.findViewById(R.id.mem_boost_finish_layout).getVisibility());
        assertEquals(0, ((ListView) boost.findViewById(R.id.lv_tasklist)).getCount());
    }

    /** Registers installed apps as running, one process each. */
    private static void run(Object... apps) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < apps.length; i += 2) {
            String name = (String) apps[i];
            EngineTestEnv.install(name, (Integer) apps[i + 1]);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    name, 4000 + i, new String[]{name});
            process.uid = (Integer) apps[i + 1];
            processes.add(process);
        }
        shadowOf(activityManager()).setProcesses(processes);
    }

    /** Starts the screen as the main screen does and waits for its scan to end. */
    private static Activity open(Class<? extends Activity> screen) throws Exception {
        // An explicit intent for the screen, as the main screen starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The scan is over once the animation layout is gone.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.lottie_layout).getVisibility() == View.GONE;
            }
        });
        return activity;
    }

    /** Waits for the result page to come in and gives its figure. */
    private static String resultText(Activity activity) throws Exception {
        // The figure sits in the result content inside the finish layout.
        final View result = activity.findViewById(R.id.mem_boost_finish_layout).findViewById(R.id.result_content_layout);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result.getVisibility() == View.VISIBLE;
            }
        });
        return text(result, R.id.clean_data);
    }

    private static String packageAt(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.tv_app_name);
    }

    /**
     * Accepts an Activity or a View as the parent, so the same helper reads screens and rows.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Up to 200 rounds of a 20 ms sleep and 200 ms of looper time, about 4 s of wall time; the
     * final assert fails the test if the condition never holds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(condition.call());
    }

    private static ActivityManager activityManager() {
        // Taken from BoostApplication's instance, the same context whose activity manager the
        // screens use, so its shadow sees their kills.
        return (ActivityManager) BoostApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    }
}
