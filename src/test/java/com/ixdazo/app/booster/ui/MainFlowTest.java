/*
 * Robolectric tests that run the app's entry path and main screen. They start from the manifest's
 * launcher intent, go through the consent dialog, and follow each started intent by building the
 * activity it names. setUp resets the process-wide statics (the AppConfig and DialogHelper
 * singletons, the home junk figure, the ready flag and a debug flag) so each test starts from a
 * first launch. The other tests build MainActivity directly. They tap its buttons and check the
 * recorded start intents, or feed broadcasts, WebView callbacks and activity results into it, then
 * read views and dialogs.
 */
package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.ad.cache.ConfigManager;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.scan.EngineTestEnv;
import com.ixdazo.app.booster.scan.ShadowProcessMemory;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.DialogHelper;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.ixdazo.app.booster.view.CustomViewPager;
import com.nxtools.app.cn3.booster.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start and the main screen, driven as a new user would: from the manifest's launcher through
 * the consent dialog to the home page, its buttons, the drawer, the tabs and the back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class MainFlowTest {

    @Before
    public void setUp() throws Exception {
        // The engine and the settings are process-wide; an earlier test's Application made them.
        EngineTestEnv.setUp();
        // Nulled by reflection so initialize and the next getInstance build new instances bound to
        // this test's Application.
        clearStatic(AppConfig.class, "instance");
        clearStatic(DialogHelper.class, "instance");
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        // Reset to 0 so the home-figure test waits for a value this test's scan sets.
        MainActivity.sTrashSize = 0;
        // Cleared so the consent test can see that agreeing sets it.
        BoostApplication.sReady = false;
        // Cleared so a dialog flag left by an earlier test does not carry over.
        DebugConfig.continueBoostShowing = false;
    }

    @Test
    public void appStartsAsksConsentOnceAndReachesHome() {
        // On a first launch the launcher screen shows the consent dialog straight away.
        Activity splash = startLauncher();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // back does not skip the choice
        consent.onBackPressed();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.agree_btn).performClick();
        // The agree click posts work that has to run before the splash starts the next screen.
        idle();

        // Builds the activity the splash asked to start, whatever class it names.
        Activity main = startNext(splash);
        assertTrue(main instanceof MainActivity);
        assertTrue(BoostApplication.sReady);
        assertTrue(main.findViewById(R.id.trash_size).isShown());

        // Cleared so that a null latest dialog proves the second launch showed none, because
        // agreeing was saved in AppConfig.
        ShadowDialog.reset();
        Activity again = startLauncher();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningConsentClosesTheApp() {
        Activity splash = startLauncher();
        // The not_used_btn button declines.
        ShadowDialog.getLatestDialog().findViewById(R.id.not_used_btn).performClick();
        idle();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Declining leaves the agreement flag off in AppConfig.
        assertFalse(AppConfig.getInstance(splash).isCnPrivacyAgreeable());
    }

    /** A leftover folder larger than any placeholder: the figure shown can only be the scan's. */
    @Test
    public void homeShowsJunkFigureFromScan() throws Exception {
        File leftover = new File(android.os.Environment.getExternalStorageDirectory(), "kugou/song.mp3");
        leftover.getParentFile().mkdirs();
        // setLength gives the file 300 × 1024 × 1024 = 314572800 bytes without writing any data.
        try (RandomAccessFile file = new RandomAccessFile(leftover, "rw")) {
            file.setLength(300L * 1024 * 1024);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan runs off the main thread, so the loop polls for up to 20 s of real time until
        // the static figure reaches the file's length.
        long end = System.currentTimeMillis() + 20000;
        while (MainActivity.sTrashSize < leftover.length() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        // Moves the clock 5 s so timed updates of the shown figure have run before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);

        assertTrue(MainActivity.sTrashSize >= leftover.length());
        TextView trashSize = (TextView) main.findViewById(R.id.trash_size);
        assertEquals(SizeFormatter.format(MainActivity.sTrashSize), trashSize.getText().toString());
    }

    @Test
    public void homeButtonsAndDrawerItemsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Each row pairs a button id with the activity it must start; several buttons lead to
        // WXActivity.
        Object[][] targets = {
                {R.id.radarView, JunkCleanActivity.class},
                {R.id.boost_button, MemBoostActivity.class},
                {R.id.WX_button, WXActivity.class},
                {R.id.cpu_cool_button, WXActivity.class},
                {R.id.cpu_cooler_btn, CpuCoolActivity.class},
                {R.id.notifications_clean_btn, NotiManagerActivity.class},
                {R.id.battery_save_button, BatterySaverActivity.class},
                {R.id.app_manager_btn, AppManagementActivity.class},
                {R.id.big_clean_btn, WXActivity.class},
                {R.id.video_clean_btn, WXActivity.class},
                {R.id.device_info_btn, DeviceInfoActivity.class},
                {R.id.net_speed_btn, NetSpeedActivity.class},
                {R.id.grab_red_btn, GrabRedActivity.class},
                {R.id.pic_clean_btn, PicCleanActivity.class},
                {R.id.my_device_status, DeviceInfoActivity.class},
                {R.id.notification_clean_btn, NotiManagerActivity.class},
                {R.id.setting_btn, SettingsActivity.class},
                {R.id.about_btn, AboutActivity.class},
        };
        ShadowActivity shadow = shadowOf(main);
        for (Object[] target : targets) {
            main.findViewById((Integer) target[0]).performClick();
            // The call pops the recorded start, so each pass sees only its own click. A null
            // result fails with the button's resource name as the message.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertNotNull(main.getResources().getResourceEntryName((Integer) target[0]), started);
            assertEquals(((Class<?>) target[1]).getName(), started.intent.getComponent().getClassName());
            // Every screen is started with request code 99; the continue-boost test relies on that
            // result coming back.
            assertEquals(99, started.requestCode);
        }
        // The drawer's permission entry (the home page has its own permission button too).
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_content);
        // Child 1 is the drawer panel; searching inside it skips the home page's permission_btn,
        // which findViewById on the activity could return first.
        drawer.getChildAt(1).findViewById(R.id.permission_btn).performClick();
        assertEquals(PermissionActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The red-envelope tile shows in normal mode and opens its screen; limited mode hides it. */
    @Test
    public void redEnvelopeTileShowsOnlyWhenNotLimited() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(main.findViewById(R.id.grab_red_btn).isShown());
        main.findViewById(R.id.grab_red_btn).performClick();
        assertEquals(GrabRedActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Setting limited in the shared config takes effect for an activity created afterwards, so
        // a new one is built.
        ConfigManager.getInstance(RuntimeEnvironment.getApplication()).configJson = new JSONObject("{\"func\":{\"limited\":true}}");
        MainActivity limited = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertFalse(limited.findViewById(R.id.grab_red_btn).isShown());
    }

    /** Each clean broadcast restarts the home pulse; the one it replaces stops, so none pile up. */
    @Test
    public void cleanRefreshesReplaceTheHomePulse() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent clean = new Intent("master.app.boostmaster.clean");
        // Handed to the receiver directly: idling the looper would play each pulse to its end.
        BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(clean).get(0);
        receiver.onReceive(main, clean);
        // The count after one refresh; a second refresh must leave it unchanged.
        int running = AnimationHandler.getAnimationCount();
        receiver.onReceive(main, clean);
        assertEquals(running, AnimationHandler.getAnimationCount());
    }

    @Test
    public void bottomTabsSwitchPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.main_content);
        int[] tabs = {R.id.tool_btn, R.id.scratch_btn, R.id.look_video_btn, R.id.home_btn};
        // pages[i] is the page index expected after tapping tabs[i]; the last tap returns to page
        // 0.
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(pages[i], pager.getCurrentItem());
        }
    }

    @Test
    public void backWalksToolsHomeExitDialogFinish() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scratch_btn).performClick();
        idle();
        // The scratch tab shows ToolsFragment, whose child fragment holds the news WebView.
        ToolsFragment tools = findFragment(main, ToolsFragment.class);
        // The news page opened a link: back first returns to the page before it.
        shadowOf(tools.childFragment.mWebView).pushEntryToHistory("file:///android_asset/cpu.html");
        shadowOf(tools.childFragment.mWebView).pushEntryToHistory("file:///android_asset/cpu.html#more");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radio_group);

        // The first back is used by the WebView's history, so the tab stays selected.
        main.onBackPressed();
        assertEquals(R.id.scratch_btn, tabs.getCheckedRadioButtonId());
        // With no history left, back returns to the home tab and page 0.
        main.onBackPressed();
        idle();
        assertEquals(R.id.home_btn, tabs.getCheckedRadioButtonId());
        assertEquals(0, ((CustomViewPager) main.findViewById(R.id.main_content)).getCurrentItem());

        // Cleared so the latest dialog after back is the exit dialog.
        ShadowDialog.reset();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(main.isFinishing());
        exit.findViewById(R.id.exit_app).performClick();
        // Only the exit button finishes the activity; back alone only shows the dialog.
        assertTrue(main.isFinishing());
    }

    /** The news page fails to load: its error stays when the failed page then ends. */
    @Test
    public void newsPageKeepsItsErrorWhenTheFailedPageEnds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scratch_btn).performClick();
        idle();
        WebView web = findFragment(main, ToolsFragment.class).childFragment.mWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Callbacks are fed in load order (start, error, resource, finish), so finishing after the
        // error must not hide the message.
        client.onPageStarted(web, "file:///android_asset/cpu.html", null);
        // A main-frame GET request for the failing page, the only kind of request this test sends.
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("file:///android_asset/cpu.html");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "offline";
            }
        });
        client.onLoadResource(web, "file:///android_asset/cpu.html");
        client.onPageFinished(web, "file:///android_asset/cpu.html");

        TextView message = findFragment(main, ToolsFragment.class).childFragment.mLoadingText;
        assertEquals(android.view.View.VISIBLE, message.getVisibility());
        assertEquals("网络信号差，请重试", message.getText().toString());
    }

    @Test
    public void returningFromToolShowsContinueBoostDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.net_speed_btn).performClick();
        // The start is kept so its canceled result can be delivered later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Back from the boost, with all but the cooler used lately: only the cooler is offered.
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        AppConfig config = AppConfig.getInstance(app);
        // Marks clean, boost and battery save as used now, leaving the cooler as the only
        // suggestion.
        config.setLastCleanedTime(now);
        config.setLastBoostedTime(now);
        config.setBatterySave(now);
        // The back broadcast uses the package name plus BACK_ACTION and type_extra 6, and runs
        // before the activity result arrives.
        app.sendBroadcast(new Intent(app.getPackageName() + "BACK_ACTION").putExtra("type_extra", 6));
        idle();
        // The canceled result for the net-speed request is what makes the home page show its
        // dialog.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();

        assertNotNull(main.dialog);
        assertTrue(main.dialog.isShowing());
        assertTrue(((TextView) main.dialog.findViewById(R.id.earn_coins)).getText().toString().startsWith("立即降温"));
    }

    private static Activity startLauncher() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent resolves through the manifest's launcher activity, so the test follows
        // the real entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        idle();
        return activity;
    }

    private static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        idle();
        return activity;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Loads the class the intent's component names, so any activity the app starts can be
            // built; an unknown class fails the test.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T findFragment(MainActivity main, Class<T> type) {
        // Returns the first fragment of the type the support FragmentManager holds, or fails if
        // none is added.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Nulls a static field through reflection, used to drop process-wide singletons.
     */
    private static void clearStatic(Class<?> c, String name) throws ReflectiveOperationException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
