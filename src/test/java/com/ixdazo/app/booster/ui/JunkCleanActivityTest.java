/*
 * Robolectric tests that open JunkCleanActivity over four junk files written in setUp and check
 * how its scan groups them, which checks they start with, what a clean deletes, and how the
 * whitelist carries over between scans. setUp clears AppConfig's static instance before
 * initializing it, so settings such as the whitelist never leak from one test into the next. Every
 * test opens the screen with the home page's intent through open, which polls until the scanned
 * list becomes visible. The tests then find rows by their visible text and click the check icons
 * inside them, idling the main looper after each change.
 */
package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdazo.app.booster.scan.EngineTestEnv;
import com.ixdazo.app.booster.scan.MediaIndexProvider;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.nx.sdk.coinad.ad.NXRewardAD;
import com.nxtools.app.cn3.booster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The junk clean screen on a device with an app's cache, an uninstalled app's leftover folder, a
 * stray APK and large WeChat logs; a tall screen, so every row of the list is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class JunkCleanActivityTest {
    /**
     * Written in setUp; after a clean, whether each still exists shows what was deleted and what
     * was kept.
     */
    private File root, cache, leftover, apk, logs;
    /**
     * Registered in setUp, where the APK is indexed with NONE; one test indexes a second APK the
     * same way.
     */
    private MediaIndexProvider media;

    @Before
    public void setUp() throws Exception {
        root = EngineTestEnv.setUp();
        // The singleton lives in a static field that outlives the previous test's Application, so
        // it is nulled before initialize builds a fresh one.
        Field field = AppConfig.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        // The package counts as installed, so its data folder is expected under its package name,
        // not as a leftover.
        EngineTestEnv.install("com.tencent.mm", 10050);
        // 4000 bytes in the installed package's cache folder; the tests expect it in the 系统缓存
        // group and unchecked at first.
        cache = EngineTestEnv.write(root, "Android/data/com.tencent.mm/cache/a.tmp", 4000);
        // Matches no installed package, so it is expected as a leftover (卸载残留) and checked at
        // first; its parent folder is the path the whitelist later stores.
        leftover = EngineTestEnv.write(root, "sina/weibo/cache.dat", 5000);
        apk = EngineTestEnv.write(root, "Download/old.apk", 6000);
        media = MediaIndexProvider.register();
        // Indexed with NONE, the 6000-byte APK is listed under 无用安装包 as 损坏的安装包.
        media.index(apk, MediaIndexProvider.NONE);
        // At 300000 bytes the log is the largest item; the tests expect it under 应用垃圾 and checked
        // at first.
        logs = EngineTestEnv.write(root, "tencent/micromsg/xlog/1.xlog", 300000);
    }

    /** Opened as the home circle opens it: the scan lists each item in its group with its size. */
    @Test
    public void scanListsItemsInGroupsWithSizes() throws Exception {
        JunkCleanActivity junk = open(fromHome());

        // Texts come in drawing order, so each group header is followed by its total, then by each
        // child's name and size.
        List<String> texts = texts(junk.findViewById(R.id.junk_list));
        String[][] rows = {{"系统缓存", "com.tencent.mm"}, {"应用垃圾", "com.tencent.mm"},
                {"卸载残留", "微博"}, {"无用安装包", "损坏的安装包"}};
        long[] sizes = {4000, 300000, 5000, 6000};
        for (int i = 0; i < rows.length; i++) {
            // Each group here has one child, so the four texts after the header are: header,
            // total, child name, child size, with total equal to child size; for the leftover that
            // gives 卸载残留, formatSize(5000), 微博, formatSize(5000).
            int group = texts.indexOf(rows[i][0]);
            String size = SizeFormatter.formatSize(sizes[i]);
            assertEquals(Arrays.asList(rows[i][0], size, rows[i][1], size), texts.subList(group, group + 4));
        }
    }

    /** A second broken APK of the same size, in another folder, is listed as well. */
    @Test
    public void brokenApksOfOneSizeAreEachListed() throws Exception {
        // A second 6000-byte APK under Download/copy; the group total must become 12000 and the
        // broken-APK row must appear twice, so equal sizes are not merged into one item.
        media.index(EngineTestEnv.write(apk.getParentFile(), "copy/old.apk", 6000), MediaIndexProvider.NONE);

        List<String> texts = texts(open(fromHome()).findViewById(R.id.junk_list));
        int group = texts.indexOf("无用安装包");
        assertEquals(Arrays.asList("无用安装包", SizeFormatter.formatSize(12000)), texts.subList(group, group + 2));
        assertEquals(2, Collections.frequency(texts, "损坏的安装包"));
    }

    /**
     * The logs and the leftover start checked, the cache and the APK not; the user checks those
     * two and unchecks the leftover, cleans, and the result page shows the size cleaned and the
     * coin button.
     */
    @Test
    public void uncheckedItemIsKeptAndTheRestIsCleaned() throws Exception {
        JunkCleanActivity junk = open(fromHome());
        // isChecked is true for the radio_0 drawable: the leftover starts checked and the APK does
        // not.
        assertTrue(isChecked(junk, "微博"));
        assertFalse(isChecked(junk, "损坏的安装包"));
        // Checking the system-cache group checks its only child, the 4000-byte cache.
        click(junk, R.id.item_expandable_name_text, "系统缓存", R.id.item_expandable_image_checked);
        click(junk, R.id.item_children_expandable_name, "损坏的安装包", R.id.item_children_expandable_image_checked);
        click(junk, R.id.item_children_expandable_name, "微博", R.id.item_children_expandable_image_checked);
        // The expected total is cache + APK + log = 4000 + 6000 + 300000 = 310000; the 5000-byte
        // leftover is left out because it was just unchecked.
        String cleaned = SizeFormatter.format(4000 + 6000 + 300000);
        // The button reads the clean label, a space, and formatSize of the checked total, while
        // the result page uses format; the two formatters are compared separately.
        assertEquals(junk.getString(R.string.clean) + " " + SizeFormatter.formatSize(310000),
                ((TextView) junk.findViewById(R.id.clean_btn)).getText().toString());

        junk.findViewById(R.id.clean_btn).performClick();
        View result = junk.findViewById(R.id.junk_finish_layout).findViewById(R.id.result_content_layout);
        // Cleaning finishes off the main thread, so each pass sleeps real time and then advances
        // the main looper 200 ms. It stops once the result is visible and the three checked files
        // are gone, or after 250 passes.
        for (int i = 0; i < 250 && (result.getVisibility() != View.VISIBLE || cache.exists() || apk.exists() || logs.exists()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertFalse(cache.exists() || apk.exists() || logs.exists());
        assertTrue(leftover.exists());
        assertEquals(cleaned, ((TextView) result.findViewById(R.id.clean_data)).getText().toString());
        // The coin button under the header runs a reward video; the stand-ins have none, so no coin.
        TextView coin = (TextView) result.findViewById(R.id.collect_coin_btn_result);
        assertTrue(coin.isShown());
        assertEquals("领取1个金币", coin.getText().toString());
        // The reward ad is read before the tap so identity can show whether the tap made a new
        // one.
        NXRewardAD before = junk.rewardAd;
        coin.performClick();
        idle();
        // A different non-null instance means the tap replaced an ad whose cached() was false.
        assertTrue(junk.rewardAd != null && junk.rewardAd != before);
        // With no reward played, the coins-completed layout stays hidden.
        assertFalse(result.findViewById(R.id.collection_coins_completed_layout).isShown());
        // A reward ad that has loaded is shown, not dropped for a new one.
        NXRewardAD loaded = new NXRewardAD(junk, "userid") {
            // cached() reports true, the case in which the tap must keep this instance.
            @Override
            public boolean cached() {
                return true;
            }
        };
        junk.rewardAd = loaded;
        coin.performClick();
        idle();
        assertSame(loaded, junk.rewardAd);

        // Back sends two broadcasts in order, the clean action and then one carrying type_extra 5,
        // so the last two sent intents are checked by position.
        junk.onBackPressed();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("master.app.boostmaster.clean", sent.get(sent.size() - 2).getAction());
        assertEquals(5, sent.get(sent.size() - 1).getIntExtra("type_extra", -1));
    }

    /** In the app's opened junk row each rule's row shows its own check: one unchecked, the other stays checked. */
    @Test
    public void junkRowsShowTheirOwnChecks() throws Exception {
        // A 1000-byte crash log gives the installed package's app-junk row a second rule, so the
        // opened row holds two child rows to compare.
        EngineTestEnv.write(root, "tencent/micromsg/crash/c.log", 1000);
        JunkCleanActivity junk = open(fromHome());
        // The rule rows under app junk are only drawn once that row is opened.
        expandAppJunk(junk);
        row(junk, R.id.item_children_children_text, "微信崩溃日志").findViewById(R.id.item_children_children_image_checked).performClick();
        idle();
        expandAppJunk(junk);
        // radio_0 is the checked image and radio_active the unchecked one, the same reading
        // isChecked uses.
        assertEquals(R.mipmap.radio_0, checkOf(junk, "微信日志"));
        assertEquals(R.mipmap.radio_active, checkOf(junk, "微信崩溃日志"));
    }

    /** Added from the item's dialog, the leftover starts unchecked and protected next time and stays. */
    @Test
    public void whitelistedLeftoverIsKeptOnTheNextScan() throws Exception {
        JunkCleanActivity junk = open(fromHome());
        // A tap on the leftover's name opens its dialog, and ShadowDialog returns the dialog that
        // just opened.
        row(junk, R.id.item_children_expandable_name, "微博").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_to_whitelist).performClick();
        idle();
        assertFalse(isChecked(junk, "微博"));
        // The whitelist stores the leftover's folder, not the file, as its only entry.
        assertEquals(Collections.singleton(leftover.getParent()), AppConfig.getInstance(junk).getJunkCleanWhitelist());

        // Opening again runs a new scan that reads the whitelist saved in AppConfig.
        junk = open(fromHome());
        assertFalse(isChecked(junk, "微博"));
        assertTrue(row(junk, R.id.item_children_expandable_name, "微博").findViewById(R.id.protect_icon).isShown());
        // Cleans with the default checks; the loop sleeps real time without idling because only
        // file deletion is awaited.
        junk.findViewById(R.id.clean_btn).performClick();
        for (int i = 0; i < 250 && logs.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(logs.exists());
        assertTrue(leftover.exists());
    }

    /** An app installed after a scan has its cache listed under its name in the next one. */
    @Test
    public void appInstalledAfterAScanIsNamedInTheNext() throws Exception {
        // The first scan runs before the new package exists, so the next scan must pick up the
        // install.
        open(fromHome());
        EngineTestEnv.install("com.example.game", 10060);
        EngineTestEnv.write(Environment.getExternalStorageDirectory(), "Android/data/com.example.game/cache/b.tmp", 7000);
        // The package-added broadcast for the new package is sent and the looper idled before the
        // second scan.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        idle();

        List<String> texts = texts(open(fromHome()).findViewById(R.id.junk_list));
        String size = SizeFormatter.formatSize(7000);
        // The system-cache group total now adds 4000 and 7000, so the first text equal to
        // formatSize(7000) is the new child's size, and the text just before it is that child's
        // name.
        assertEquals(Arrays.asList("com.example.game", size), texts.subList(texts.indexOf(size) - 1, texts.indexOf(size) + 1));
    }

    /** The Settings screen lists the whitelisted paths; unchecking one removes it. */
    @Test
    public void whitelistScreenListsAndRemovesPaths() {
        // The whitelist is seeded directly, without the junk screen.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setJunkCleanWhitelist(Collections.singleton(leftover.getParent()));
        Activity screen = Robolectric.buildActivity(WhiteListForJunkCleaner.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.junk_white_list);
        assertEquals(1, list.getCount());
        assertEquals(leftover.getParent(), ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());

        // The switch's click removes the path at once, so the set is checked without idling.
        list.getChildAt(0).findViewById(R.id.switch_compat).performClick();
        assertTrue(AppConfig.getInstance(screen).getJunkCleanWhitelist().isEmpty());
    }

    /** With every item unchecked the clean button does nothing. */
    @Test
    public void cleaningWithNothingCheckedDoesNothing() throws Exception {
        JunkCleanActivity junk = open(fromHome());
        // Unchecking the app-junk group clears the log; with the leftover unchecked next and the
        // cache and APK unchecked from the start, nothing is checked.
        click(junk, R.id.item_expandable_name_text, "应用垃圾", R.id.item_expandable_image_checked);
        click(junk, R.id.item_children_expandable_name, "微博", R.id.item_children_expandable_image_checked);

        junk.findViewById(R.id.clean_btn).performClick();
        // A short real-time wait and an idle give any started work a chance to run before the
        // checks.
        Thread.sleep(200);
        idle();
        assertTrue(cache.exists() && leftover.exists() && apk.exists() && logs.exists());
        assertFalse(junk.findViewById(R.id.junk_finish_layout).isShown());
        // getCleanedTrashSize is expected to be null, so no cleaned size was saved.
        assertNull(AppConfig.getInstance(junk).getCleanedTrashSize());
    }

    /** What the home page's circle sends. */
    private static Intent fromHome() {
        // show_animation_extra is false, as in the intent the home page sends.
        return new Intent(RuntimeEnvironment.getApplication(), JunkCleanActivity.class).putExtra("show_animation_extra", false);
    }

    private static JunkCleanActivity open(Intent intent) throws InterruptedException {
        // setup takes the activity through create to resume. The scan runs on its own, so the loop
        // polls for up to 400 passes of 50 ms of real time, idling each time, until the list
        // shows.
        JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class, intent).setup().get();
        View list = junk.findViewById(R.id.junk_list);
        for (int i = 0; i < 400 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        return junk;
    }

    private static View row(Activity activity, int nameId, String name) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches text loosely by contained text, so the hits are filtered by
        // view id and visibility. The raw cast is needed because the method takes an
        // ArrayList<View>.
        activity.findViewById(R.id.junk_list).findViewsWithText((ArrayList<View>) (List) found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == nameId && view.isShown()) {
                // The name's parent is the whole row, so the check icon can be found inside it.
                return (View) view.getParent();
            }
        }
        throw new AssertionError(name);
    }

    private static void click(Activity activity, int nameId, String name, int checkId) {
        row(activity, nameId, name).findViewById(checkId).performClick();
        idle();
    }

    private static boolean isChecked(Activity activity, String name) {
        ImageView check = (ImageView) row(activity, R.id.item_children_expandable_name, name)
                .findViewById(R.id.item_children_expandable_image_checked);
        // A check reads as on when its drawable was created from radio_0.
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.mipmap.radio_0;
    }

    /** Opens the row of com.tencent.mm under app junk, the second row of that name, as a tap does. */
    private static void expandAppJunk(Activity activity) {
        List<View> found = new ArrayList<>();
        activity.findViewById(R.id.junk_list).findViewsWithText((ArrayList<View>) (List) found, "com.tencent.mm", View.FIND_VIEWS_WITH_TEXT);
        // Index 1 picks the second view showing the package name in tree order; the first is the
        // child under the system-cache group.
        View row = (View) found.get(1).getParent();
        ExpandableListView list = (ExpandableListView) row.getParent();
        // performItemClick at flat position 0 with that position's id, followed by 100 ms of
        // looper time, lets the list draw the opened rows.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int checkOf(Activity activity, String name) {
        ImageView check = (ImageView) row(activity, R.id.item_children_children_text, name)
                .findViewById(R.id.item_children_children_image_checked);
        // Returns the drawable's resource id, so a test can compare it with radio_0 or
        // radio_active.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only TextViews that are shown count, so hidden rows and collapsed children add nothing;
        // a TextView's own children are never searched.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Recurses depth first, which keeps the on-screen order the group checks rely on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void idle() {
        // Runs only the main-looper tasks that are due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
