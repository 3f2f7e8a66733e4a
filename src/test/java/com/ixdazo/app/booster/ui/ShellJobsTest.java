/*
 * Drives the update check, the app manager, the launcher shortcut and the overlay prompt from the
 * main screen under Robolectric. A MockWebServer plays the update server: its dispatcher answers
 * the version-code and version-info paths from serverVersion and every other path with the apk
 * response, and setUp points UpdateChecker.baseUrl at it. The check and the download finish later
 * than the click, so waitFor alternates main-looper runs with short sleeps until a dialog, toast
 * or intent appears. Launcher apps come from SettingsFlowTest.installLauncherApp, and their sizes
 * from ShadowAppSizes.
 */
package com.ixdazo.app.booster.ui;

import static com.ixdazo.app.booster.ui.SettingsFlowTest.clearStatic;
import static com.ixdazo.app.booster.ui.SettingsFlowTest.installLauncherApp;
import static com.ixdazo.app.booster.ui.SettingsFlowTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdazo.app.booster.scan.EngineTestEnv;
import com.ixdazo.app.booster.service.NotificationMonitor;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.UpdateChecker;
import com.ixdazo.app.booster.settings.UpdateDialog;
import com.ixdazo.app.booster.util.DialogHelper;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.nxtools.app.cn3.booster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** Update, app manager, shortcut and overlay, driven from the main screen as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppSizes.class)
public class ShellJobsTest {

    private Context app;
    /**
     * There is one server per test instance; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /** What the update server answers for the version code: a version, or null for a cut body. */
    private Integer serverVersion;
    /** What the update server answers for the apk. */
    private MockResponse apk = new MockResponse().setBody(new Buffer().write(new byte[5000]));

    @Before
    public void setUp() throws Exception {
        EngineTestEnv.setUp();
        // The three singletons are reset before AppConfig is initialized, so no state from an
        // earlier test carries over.
        clearStatic(AppConfig.class, "instance");
        clearStatic(DialogHelper.class, "instance");
        clearStatic(UpdateChecker.class, "instance");
        app = RuntimeEnvironment.getApplication();
        AppConfig.initialize(app);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The version-code answer embeds serverVersion. When that is null, the body reads
                // versionCode null and the socket drops mid-body, so the client gets a cut answer.
                if (path.contains("/ver/code")) {
                    MockResponse code = new MockResponse().setBody(
                            "{\"msg\":\"OK\",\"data\":{\"versionName\":\"2.0\",\"versionCode\":" + serverVersion + "}}");
                    return serverVersion != null ? code : code.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                } else if (path.contains("/ver/info")) {
                    // The info answer points downloadUrl at this server's /booster.apk and sets
                    // weight 1, which the download helper expects to show the tip box.
                    return new MockResponse().setBody("{\"msg\":\"OK\",\"data\":{\"downloadUrl\":\""
                            + server.url("/booster.apk") + "\",\"weight\":1,\"versionCode\":" + serverVersion + "}}");
                }
                // Every other path, including the apk, gets the current apk field, so a test can
                // swap that field before it downloads.
                return apk;
            }
        });
        server.start();
        // baseUrl is set after start, once the host and port are known.
        UpdateChecker.baseUrl = "http://" + server.getHostName() + ":" + server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // the manifest's versionCode is 1
        serverVersion = 2;
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        download(main);
        // Waits until the screen has started a VIEW intent, skipping any other activity it
        // started.
        Intent install = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return installer(main);
            }
        });
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over through the app's FileProvider, whose authority is the package
        // name plus ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // The saved file is named after the offered version, here booster2.apk, and must hold all
        // 5000 bytes the server sent.
        assertEquals(5000, new File(app.getFilesDir(), "booster" + serverVersion + ".apk").length());
    }

    /**
     * The cancel button stops the download, installs nothing and stops the title turning; an error
     * answer installs nothing either and says the download failed.
     */
    @Test
    public void cancelledOrFailedDownloadInstallsNothing() throws Exception {
        serverVersion = 2;
        // an apk that takes a second and a half to come
        apk = new MockResponse().setBody(new Buffer().write(new byte[5000])).throttleBody(1000, 300, TimeUnit.MILLISECONDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = download(main);
        // Requests are drained until the apk path shows up, so the cancel below lands while the
        // body is still arriving.
        while (!server.takeRequest(10, TimeUnit.SECONDS).getPath().endsWith(".apk")) {
        }
        dialog.findViewById(R.id.cancel_btn).performClick();
        TextView title = (TextView) dialog.findViewById(R.id.download_title);
        String shown = title.getText().toString();
        // Thirty rounds of 100 ms sleeps and looper runs outlast the 1.5 s body, so a download
        // that kept going would have finished and installed by now.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        assertNull(installer(main));
        assertEquals(shown, title.getText().toString());

        // A 404 for the apk makes the download fail, and the failure toast's text is compared as a
        // literal string, not through a resource.
        apk = new MockResponse().setResponseCode(404).setBody("not found");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        download(main);
        assertEquals("下载失败", waitFor(new Callable<String>() {
            @Override
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        }));
        assertNull(installer(main));
    }

    /** The same version, or an answer whose body breaks off, both say this is the newest. */
    @Test
    public void sameVersionOrUnreadableAnswerSaysNewest() throws Exception {
        // Version 1 equals the manifest's versionCode, and null makes the dispatcher cut the body
        // off.
        for (Integer version : new Integer[]{1, null}) {
            serverVersion = version;
            // Clearing the toasts keeps the first round's message from satisfying the second
            // round's wait.
            ShadowToast.reset();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.upgrade_btn).performClick();
            assertEquals(app.getString(R.string.current_version_is_newest), waitFor(new Callable<String>() {
                @Override
                public String call() {
                    return ShadowToast.getTextOfLatestToast();
                }
            }));
        }
    }

    @Test
    public void appManagerListsSortsAndUninstalls() {
        // ShadowAppSizes gives these apps 10200, 10300 and 10100 KB, and their install times are
        // 3000, 1000 and 2000.
        installLauncherApp("com.example.alpha", 10200, 3000L);
        installLauncherApp("com.example.beta", 10300, 1000L);
        installLauncherApp("com.example.gamma", 10100, 2000L);
        Activity manager = Robolectric.buildActivity(AppManagementActivity.class,
                new Intent(app, AppManagementActivity.class)).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.app_list);
        waitForRows(list);
        // The first order the list shows is by name.
        assertEquals("[com.example.alpha, com.example.beta, com.example.gamma]", rows(list, R.id.tv_app_name));
        // rows gives "[a, b, c]"; the first comma-separated part without its "[" is alpha's size,
        // 10200 × 1024 bytes as SizeFormatter writes it.
        assertEquals(SizeFormatter.formatSize(10200 * 1024L), rows(list, R.id.tv_memory).split(",")[0].substring(1));

        manager.findViewById(R.id.sort_by_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Size order puts the largest first: beta 10300, alpha 10200, gamma 10100 KB.
        assertEquals("[com.example.beta, com.example.alpha, com.example.gamma]", rows(list, R.id.tv_app_name));
        manager.findViewById(R.id.sort_by_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Time order puts the newest first: alpha 3000, gamma 2000, beta 1000.
        assertEquals("[com.example.alpha, com.example.gamma, com.example.beta]", rows(list, R.id.tv_app_name));

        // Position 1 in time order is gamma, so clicking it must start ACTION_DELETE for
        // package:com.example.gamma.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent uninstall = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.gamma", uninstall.getDataString());
    }

    /** Each time listener access comes back from its settings screen; only the first adds a shortcut. */
    @Test
    public void shortcutIsRequestedOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page is the drawer layout's first child and holds the permission button.
        View home = ((DrawerLayout) main.findViewById(R.id.drawer_content)).getChildAt(0);
        String access = new ComponentName(app, NotificationMonitor.class).flattenToString();
        for (int i = 0; i < 2; i++) {
            // Each round starts with no listener enabled in secure settings before the permission
            // prompt is opened.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
            home.findViewById(R.id.permission_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.open_btn).performClick();
            // The listener settings screen is started for a result; the test then grants access in
            // secure settings and delivers RESULT_OK, as if the user came back.
            Intent listenerSettings = shadowOf(main).getNextStartedActivityForResult().intent;
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", access);
            shadowOf(main).receiveResult(listenerSettings, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int sent = 0;
        // Counts INSTALL_SHORTCUT broadcasts across both rounds, so a second broadcast sent on the
        // second return would fail the test.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                sent++;
            }
        }
        assertEquals(1, sent);
        // A shortcut time is stored once the shortcut has been added.
        assertTrue(AppConfig.getInstance(app).getAddShortCutTime() > 0);
    }

    /** First launch asks for the overlay; once granted, a 1x1 window sits on the desktop. */
    @Test
    public void overlayPromptThenOnePixelWindow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog prompt = null;
        // The prompt is found among all shown dialogs by its float_go_btn, and the last match is
        // the one used.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.float_go_btn) != null) {
                prompt = dialog;
            }
        }
        assertNotNull(prompt);
        prompt.findViewById(R.id.float_go_btn).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        // With the overlay permission granted, a second main screen must add a window whose layout
        // params are 1 by 1.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        boolean onePixel = false;
        // The shadow window manager lists every view added through it, and any one 1x1 view
        // passes.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            onePixel |= view.getLayoutParams().width == 1 && view.getLayoutParams().height == 1;
        }
        assertTrue(onePixel);
    }

    /** Many apps sharing a few sizes and one install time: each sort keeps equals in name order. */
    @Test
    public void appManagerSortsManyAppsOfEqualSize() {
        for (int i = 0; i < 33; i++) {
            // uid 10100 + (i mod 3) × 100 gives three sizes: apps whose index is 2 mod 3 (app02 to
            // app32) are the largest and those 0 mod 3 (app00 to app30) the smallest. Every
            // install time is 1000.
            installLauncherApp(String.format("com.example.app%02d", i), 10100 + i % 3 * 100, 1000L);
        }
        Activity manager = Robolectric.buildActivity(AppManagementActivity.class,
                new Intent(app, AppManagementActivity.class)).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.app_list);
        waitForRows(list);
        manager.findViewById(R.id.sort_by_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The largest size with the earliest name puts app02 first, and the smallest size with the
        // latest name puts app30 at position 32.
        assertEquals("com.example.app02", row(list, 0));
        assertEquals("com.example.app30", row(list, 32));
        manager.findViewById(R.id.sort_by_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // All install times tie, and app02 stays at the top, where the size sort left it.
        assertEquals("com.example.app02", row(list, 0));
    }

    /** Asks for the update from the main screen and accepts it; gives the download dialog. */
    private static Dialog download(MainActivity main) throws Exception {
        // Starts the version check; the offer dialog appears only once the version answer arrives.
        main.findViewById(R.id.upgrade_btn).performClick();
        final UpdateDialog offer = waitFor(new Callable<UpdateDialog>() {
            @Override
            public UpdateDialog call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only a showing UpdateDialog counts, so an earlier or closed dialog does not end
                // the wait.
                return dialog instanceof UpdateDialog && dialog.isShowing() ? (UpdateDialog) dialog : null;
            }
        });
        // weight 1: the "don't remind" box is offered.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.tip).getVisibility());
        offer.findViewById(R.id.update_button).performClick();
        // Accepting the offer opens the download dialog, which becomes the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** The installer's intent the screen started, or null. */
    private static Intent installer(MainActivity main) {
        // Started activities are consumed in order, and any that is not ACTION_VIEW is dropped, so
        // later calls will not see it again. Null means no installer was started.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    private static String row(ListView list, int position) {
        // Builds the row view straight from the adapter, so any position can be read whether or
        // not it is a laid-out child.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_app_name)).getText().toString();
    }

    /**
     * Populates the items, reads the TextView with the given id from each laid-out child, and
     * returns the texts in List form, such as [a, b, c].
     */
    private static String rows(ListView list, int id) {
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts.toString();
    }

    /**
     * Polls up to 300 times: runs queued main-looper work, returns the condition's first non-null
     * value and otherwise sleeps 20 ms. After about 6 seconds with no value, the test fails with
     * "timed out".
     */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
