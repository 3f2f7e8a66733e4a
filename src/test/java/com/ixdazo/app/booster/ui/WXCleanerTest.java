/*
 * Builds a folder tree under a temporary root, points the cleaner at it and drives WXActivity and
 * its child screens through Robolectric, checking the rows, sizes, deletions and button states a
 * user would see. setUp resets the singletons and static lists the activities share, so each test
 * scans afresh. controller and waitFor start a screen and let its scan finish by alternating real
 * sleeps with moves of the paused main-looper clock. rows, row and check read and click list rows
 * by their name text, and visibleGrid finds the grid of the page a picture screen shows.
 */
package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdazo.app.booster.config.WXCleanerConfig;
import com.ixdazo.app.booster.scan.EngineTestEnv;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FileCacheManager;
import com.ixdazo.app.booster.settings.FileTaskManager;
import com.ixdazo.app.booster.util.DialogHelper;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.nxtools.app.cn3.booster.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The WeChat, QQ, large-file and video cleaners on folder trees made on the device's external
 * storage, driven from the intents the home page sends.
 */
@RunWith(RobolectricTestRunner.class)
public class WXCleanerTest {
    /**
     * Prefix for the type-0 files; the tests rebuild paths from it to check which files survive a
     * clean.
     */
    private static final String ACCOUNT = "tencent/MicroMsg/0123456789abcdef0123456789abcdef/";
    /**
     * Temporary storage root made by EngineTestEnv; every file path in the tests is relative to
     * it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        // Frames come only as the test moves the clock: the scan screens animate without end.
        ShadowChoreographer.setPaused(true);
        root = EngineTestEnv.setUp();
        // A device creates the manifest's providers at start; Robolectric on first use.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Points the scanner's base path at the temporary root, so scans see only the files
        // written below.
        WXCleanerConfig.ROOT_PATH = root.getAbsolutePath();
        // Clears each singleton's private instance field by reflection so state from an earlier
        // test, such as a stored clean time, doesn't carry into this one; AppConfig is then built
        // afresh for the current application.
        for (Class<?> c : new Class<?>[]{AppConfig.class, DialogHelper.class, FileTaskManager.class, FileCacheManager.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        // These static collections outlive a single test in the same JVM, so they are emptied too.
        WXActivity.scanQueue.clear();
        WXActivity.categoryFiles.clear();
        // Sizes make each type-0 row distinct: 1000 and 2000 give the 3000-byte first row; the
        // openapi file's 3000 plus the 7000 under Pictures/WeiXin give the 10000 of the second;
        // the sns file gives 4000 and the Download document 5000.
        EngineTestEnv.write(root, ACCOUNT + "emoji/e1.png", 1000);
        EngineTestEnv.write(root, ACCOUNT + "emoji/e2.gif", 2000);
        EngineTestEnv.write(root, ACCOUNT + "openapi/o1.jpg", 3000);
        EngineTestEnv.write(root, ACCOUNT + "sns/a/s1.jpg", 4000);
        EngineTestEnv.write(root, ACCOUNT + "Download/report.pdf", 5000);
        EngineTestEnv.write(root, "Pictures/WeiXin/w.jpg", 7000);
        // Type 1 files of 6000, 7000 and 8000 bytes give its three rows; the 9000-byte .dat beside
        // the chat picture appears in none of them.
        EngineTestEnv.write(root, "tencent/MobileQQ/qzone/x/Cache_1", 6000);
        EngineTestEnv.write(root, "tencent/MobileQQ/.emotionsm/e.png", 7000);
        EngineTestEnv.write(root, "tencent/MobileQQ/chatpic/chatimg/p.jpg", 8000);
        EngineTestEnv.write(root, "tencent/MobileQQ/chatpic/chatimg/note.dat", 9000);
        // The only video, which type 3 lists as 10000 bytes, shown as 9.8KB.
        EngineTestEnv.write(root, "DCIM/clip.mp4", 10000);
        // big.zip is created empty and then grown to one byte over the large-file threshold, so
        // type 2 lists it without the test writing that many bytes.
        try (RandomAccessFile big = new RandomAccessFile(EngineTestEnv.write(root, "Download/big.zip", 0), "rw")) {
            big.setLength(WXCleanerConfig.LARGE_FILE_SIZE + 1);
        }
    }

    /** Each type lists what it finds, with sizes: categories for WeChat and QQ, files for the others. */
    @Test
    public void eachTypeListsWhatItFinds() throws Exception {
        // Sizes show in KB to one decimal: 3000/1024 ≈ 2.93 shows as 2.9KB, 4000 as 3.9KB and 5000
        // as 4.9KB; the second row's 10000 is formatted rather than written out.
        String[] expected = {"[表情缓存 2.9KB, 其他缓存 " + SizeFormatter.format(10000) + ", 朋友圈缓存 3.9KB, 其他文件 4.9KB]",
                "[表情缓存 6.8KB, 其他缓存 7.8KB, 空间缓存 5.9KB]",
                "[big.zip " + SizeFormatter.format(WXCleanerConfig.LARGE_FILE_SIZE + 1) + "]", "[clip.mp4 9.8KB]"};
        // Types 0 to 3 open in turn, and back must finish each screen before the next type opens.
        for (int type = 0; type < 4; type++) {
            WXActivity wx = open(type);
            assertEquals(expected[type], rows(wx).toString());
            wx.onBackPressed();
            assertTrue(wx.isFinishing());
        }
    }

    /** The WeChat header counts each file once, Pictures/WeiXin's too, which each WeChat root scans. */
    @Test
    public void weChatHeaderIsTheSumOfTheRows() throws Exception {
        WXActivity wx = open(0);
        // One more second of looper time lets pending header updates run before the text is read.
        idle(1000);
        // Value and unit come from two views and are joined; 1000+2000+3000+7000+4000+5000 =
        // 22000, with the 7000-byte Pictures/WeiXin file counted once.
        assertEquals(SizeFormatter.format(1000 + 2000 + 3000 + 7000 + 4000 + 5000),
                ((TextView) wx.findViewById(R.id.scanning_trash)).getText() + "" + ((TextView) wx.findViewById(R.id.trash_unit)).getText());
    }

    /** One-key clean deletes the checked categories' files; the result page shows their size. */
    @Test
    public void oneKeyCleanDeletesSelectedAndShowsSize() throws Exception {
        final WXActivity wx = open(0);
        // Marks the 3000-byte and the 5000-byte categories, so 8000 bytes should go.
        check(wx, "表情缓存");
        check(wx, "其他文件");
        // The clean button opens a confirm dialog; its delete button starts the deletion.
        wx.findViewById(R.id.btn_boost).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        final File e1 = new File(root, ACCOUNT + "emoji/e1.png");
        final TextView cleaned = (TextView) wx.findViewById(R.id.mem_boost_finish_layout)
                .findViewById(R.id.result_content_layout).findViewById(R.id.clean_data);
        // The deletion and the result text may arrive later, so the test waits until the first
        // file is gone and the result text is filled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !e1.exists() && cleaned.getText().length() > 0;
            }
        });

        assertFalse(new File(root, ACCOUNT + "emoji/e2.gif").exists());
        assertFalse(new File(root, ACCOUNT + "Download/report.pdf").exists());
        // A file of an unchecked category must survive.
        assertTrue(new File(root, ACCOUNT + "openapi/o1.jpg").exists());
        // 3000 + 5000 = 8000 bytes, the checked categories' total.
        assertEquals(SizeFormatter.format(8000), cleaned.getText().toString());
    }

    /** Within five minutes of a clean, WeChat and QQ go straight to the result. */
    @Test
    public void repeatVisitShowsTheResult() throws Exception {
        // Four minutes ago is inside the five-minute window, so type 1 opens on the result page
        // without filling the list: its ListView has no adapter.
        AppConfig.requireInstance().setQqCleanedTime(System.currentTimeMillis() - 4 * 60 * 1000);
        WXActivity qq = open(1);
        assertEquals(View.VISIBLE, qq.findViewById(R.id.mem_boost_finish_layout).getVisibility());
        assertNull(((ListView) qq.findViewById(R.id.lv_tasklist)).getAdapter());
        // the other types scan again
        assertEquals(4, rows(open(0)).size());
    }

    /** Cancelling the confirm dialog deletes nothing and keeps the list. */
    @Test
    public void cancellingTheConfirmDeletesNothing() throws Exception {
        // Type 2 lists only big.zip.
        WXActivity wx = open(2);
        check(wx, "big.zip");
        wx.findViewById(R.id.btn_boost).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        // Five seconds of looper time gives any delayed deletion or result page the chance to show
        // before the checks.
        idle(5000);

        assertFalse(dialog.isShowing());
        assertTrue(new File(root, "Download/big.zip").exists());
        assertEquals(View.GONE, wx.findViewById(R.id.mem_boost_finish_layout).getVisibility());
        assertEquals(1, rows(wx).size());
    }

    /** The picture screen shows a category's pictures; a selection made there counts back on the list. */
    @Test
    public void pictureScreenShowsAndSelectsPictures() throws Exception {
        // The controller is kept so the list screen can later be paused and resumed, as on coming
        // back from the picture screen.
        ActivityController<WXActivity> wxc = controller(0);
        WXActivity wx = wxc.get();
        row(wx, "表情缓存").performClick();
        // The tapped category reaches the picture screen as the "num" extra; the first row is
        // category 0.
        Intent next = shadowOf(wx).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("num", -1));
        CleanPicActivity pics = Robolectric.buildActivity(CleanPicActivity.class, next).setup().get();
        idle(500);
        RecyclerView grid = visibleGrid(pics);
        // Two pictures: e1.png and e2.gif.
        assertEquals(2, grid.getChildCount());
        TextView all = (TextView) pics.findViewById(R.id.all);
        assertEquals("全选", all.getText().toString());
        // Marking one picture is enough to enable the screen's clean button.
        grid.getChildAt(0).findViewById(R.id.pic_check).performClick();
        assertTrue(pics.findViewById(R.id.clean).isEnabled());
        // Select-all marks both, and its label switches to the cancel text.
        all.performClick();
        assertEquals("取消全选", all.getText().toString());

        // After the resume, the list screen's button is expected to count both pictures: 1000 +
        // 2000 = 3000 bytes, formatted with the true flag.
        wxc.pause().resume();
        assertTrue(wx.findViewById(R.id.btn_boost).isEnabled());
        assertEquals("一键清理 (" + SizeFormatter.format(3000, true) + ")", ((TextView) wx.findViewById(R.id.btn_boost)).getText().toString());
    }

    /**
     * The clean button follows the whole selection: the one picture of the friend tab marked
     * enables it, unmarked disables it; selected all there, it stays enabled on another tab.
     */
    @Test
    public void cleanButtonFollowsTheSelectionAcrossTabs() throws Exception {
        WXActivity wx = open(0);
        // The sns category holds the single 4000-byte picture, so the grid has one child.
        row(wx, "朋友圈缓存").performClick();
        CleanPicActivity pics = Robolectric.buildActivity(CleanPicActivity.class, shadowOf(wx).getNextStartedActivity()).setup().get();
        idle(500);
        View mark = visibleGrid(pics).getChildAt(0).findViewById(R.id.pic_check);
        View clean = pics.findViewById(R.id.clean);
        // Marking and then unmarking the same picture turns the button on and then off, so it
        // follows the whole selection rather than the last click.
        mark.performClick();
        assertTrue(clean.isEnabled());
        mark.performClick();
        assertFalse(clean.isEnabled());

        pics.findViewById(R.id.all).performClick();
        assertTrue(clean.isEnabled());
        ((TabLayout) pics.findViewById(R.id.wx_tabLayout)).getTabAt(0).select();
        assertTrue(clean.isEnabled());
    }

    /** The other-files screen shows the documents; a mark selects one, a tap opens it. */
    @Test
    public void otherFilesScreenShowsAndSelectsFiles() throws Exception {
        WXActivity wx = open(0);
        row(wx, "其他文件").performClick();
        CleanOtherActivity other = Robolectric.buildActivity(CleanOtherActivity.class, shadowOf(wx).getNextStartedActivity()).setup().get();
        idle(500);
        // Holds the single document, report.pdf.
        RecyclerView grid = (RecyclerView) other.findViewById(R.id.pic_image_list);
        assertEquals(1, grid.getChildCount());
        View item = grid.getChildAt(0);
        assertEquals("report.pdf", ((TextView) item.findViewById(R.id.filename)).getText().toString());
        // Nothing is selected on opening, so clean starts disabled.
        assertFalse(other.findViewById(R.id.clean).isEnabled());
        // The tip view is the mark; selecting the only file also makes the whole list selected, so
        // the all-label shows its cancel text.
        item.findViewById(R.id.tip).performClick();
        assertTrue(other.findViewById(R.id.clean).isEnabled());
        assertEquals("取消全选", ((TextView) other.findViewById(R.id.all)).getText().toString());
        // A tap on the row body hands the file to the system as an ACTION_VIEW intent instead of
        // selecting it.
        item.findViewById(R.id.item_view).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(other).getNextStartedActivity().getAction());
    }

    /** A video opened from the other-files list plays the file at its url. */
    @Test
    public void videoPlayerPlaysTheFile() {
        String path = new File(root, "DCIM/clip.mp4").getAbsolutePath();
        // The player takes the file path from the "url" extra.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("url", path)).setup().get();
        chuangyuan.ycj.videolibrary.widget.VideoPlayerView view =
                (chuangyuan.ycj.videolibrary.widget.VideoPlayerView) player.findViewById(R.id.exo_play_context_id);
        // Pressing play hands the path to the video view, whose Robolectric shadow records the
        // path and the playing state.
        view.getPlayButton().performClick();
        assertEquals(path, shadowOf(view.getVideoView()).getVideoPath());
        assertTrue(view.getVideoView().isPlaying());
    }

    /**
     * Type 0 is sent with no extra, as the default; other types carry it under "type". setup()
     * runs create through resume, and the helper then waits until the scan has filled the list or
     * the screen has gone straight to its result page.
     */
    private static ActivityController<WXActivity> controller(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXActivity.class);
        if (type > 0) {
            intent.putExtra("type", type);
        }
        ActivityController<WXActivity> controller = Robolectric.buildActivity(WXActivity.class, intent).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.lv_tasklist);
        final View finish = controller.get().findViewById(R.id.mem_boost_finish_layout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null || finish.getVisibility() == View.VISIBLE;
            }
        });
        return controller;
    }

    private static WXActivity open(int type) throws Exception {
        return controller(type).get();
    }

    /**
     * Polls up to 300 times. Each round sleeps 20 ms of real time for background work and moves
     * the paused looper 500 ms for delayed main-thread tasks, so it spends at most about 6 s of
     * real time and 150 s of looper time. The final assertTrue fails the test if the condition
     * never held, and idle(0) runs whatever is due now.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(500);
        }
        assertTrue(condition.call());
        idle(0);
    }

    /**
     * Moves the main looper's clock by ms and runs everything that falls due, frames included,
     * since the Choreographer is paused.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Each list row as "name size". */
    private static List<String> rows(WXActivity wx) {
        // Only laid-out children are read, so rows scrolled out of view are not included; children
        // without a name view are skipped.
        ListView list = (ListView) wx.findViewById(R.id.lv_tasklist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_app_name);
            if (name != null) {
                rows.add(name.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_memory)).getText());
            }
        }
        return rows;
    }

    /**
     * Returns the first laid-out row whose name matches exactly; the error lists the rows that are
     * present.
     */
    private static View row(WXActivity wx, String name) {
        ListView list = (ListView) wx.findViewById(R.id.lv_tasklist);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_app_name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + rows(wx));
    }

    /**
     * Clicks the row's check image, which selects the whole category.
     */
    private static void check(WXActivity wx, String name) {
        row(wx, name).findViewById(R.id.app_check_image).performClick();
    }

    /**
     * Expects a CleanPicActivity whose pager is fed by a FragmentPagerAdapter and whose page view
     * is the grid itself.
     */
    private static RecyclerView visibleGrid(Activity pics) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) pics.findViewById(R.id.viewPager);
        // The tag FragmentPagerAdapter gives the page it shows.
        return (RecyclerView) ((CleanPicActivity) pics).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem()).getView();
    }
}
