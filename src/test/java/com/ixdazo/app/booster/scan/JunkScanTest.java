/*
 * Exercises the junk scan engine on a Robolectric device built by EngineTestEnv: files of known
 * sizes under external storage, two installed packages, one running process and an APK in the
 * media index. Some tests start scans through CleanManager, which run apart from the test thread
 * and are awaited through RecordingListener's latch. Others build a TrashCleanHandler and call a
 * scanner's onProgress directly, so the scan runs on the test thread. The checks count reported
 * totals and summary items, to prove each total is reported once per scan and nothing is listed
 * twice.
 */
package com.ixdazo.app.booster.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class JunkScanTest {
    /**
     * A 32-character hex string, used as a folder name under tencent/micromsg.
     */
    private static final String HEX = "0123456789abcdef0123456789abcdef";

    private File root;
    private File apk;

    @Before
    public void setUp() throws Exception {
        root = EngineTestEnv.setUp();
        // Installed, so its Android/data cache and its tencent folders count as the trash of an
        // installed app, not as leftovers.
        EngineTestEnv.install("com.tencent.mm", 10050);
        EngineTestEnv.install("com.example.running", 10060);
        // com.kugou.android is not installed: its folder is a leftover.
        EngineTestEnv.write(root, "Android/data/com.tencent.mm/cache/a.tmp", 4000);
        EngineTestEnv.write(root, "tencent/micromsg/xlog/1.xlog", 3000);
        EngineTestEnv.write(root, "tencent/micromsg/" + HEX + "/sns/p.jpg", 2000);
        EngineTestEnv.write(root, "tencent/micromsg/" + HEX + "/image2/q.jpg", 1000);
        // The only file under the uninstalled kugou folder, so the leftover total must be exactly
        // 5000.
        EngineTestEnv.write(root, "kugou/song.mp3", 5000);
        apk = EngineTestEnv.write(root, "Download/old.apk", 6000);
        // Indexed with media type NONE, so it appears only in queries of the whole files table,
        // not in the image or video views.
        MediaIndexProvider.register().index(apk, MediaIndexProvider.NONE);

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.example.running", 4321, new String[]{"com.example.running"});
        // The uid matches the installed com.example.running (10060), tying the running process to
        // an installed app; ShadowProcessMemory gives its pid 2048 KB.
        process.uid = 10060;
        shadowOf(activityManager()).setProcesses(Collections.singletonList(process));
    }

    /**
     * The deep scan reports each of its two totals once, with the bytes it found, so the scan
     * ends only when every task is done.
     */
    @Test
    public void deepScanReportsEachTotalOnce() throws Exception {
        RecordingListener listener = new RecordingListener();
        // The returned handler starts scanning without further calls; the test only waits for the
        // end signal.
        CleanManager.getInstance().createHandler(listener, false, true);
        assertTrue(listener.awaitEnd());

        // Five totals in all, and exactly one each for leftovers and app trash; a repeated report
        // would raise the frequency to 2.
        assertEquals(5, listener.sizes.size());
        assertEquals(1, Collections.frequency(listener.sizeTypes, ScanResult.UNINSTALLED_APP));
        assertEquals(1, Collections.frequency(listener.sizeTypes, ScanResult.APP_TRASH_FILE));
        assertEquals(5000, listener.sizeOf(ScanResult.UNINSTALLED_APP));
    }

    /** A scanner that scans again reports what it finds this time, not that plus the last scan's. */
    @Test
    public void secondScanOfOneScannerReportsTheSameTotals() throws Exception {
        TrashCleanHandler handler = new TrashCleanHandler(BoostApplication.getInstance(),
                new ScanResult[]{ScanResult.UNINSTALLED_APP, ScanResult.APP_TRASH_FILE}, true);
        RecordingListener listener = new RecordingListener();
        handler.getListeners().add(listener);
        // Driven by hand, so both scans below run on the test thread, one after the other.
        JunkScanner scanner = new JunkScanner(BoostApplication.getInstance(), handler, 1);
        scanner.onProgress(80);
        // Each run reports two totals, so four in all. The second pair must match the first in
        // type and size, which fails if the scanner adds the last run's findings to this one's.
        scanner.onProgress(80);

        assertEquals(4, listener.sizes.size());
        assertEquals(5000, listener.sizeOf(ScanResult.UNINSTALLED_APP));
        assertEquals(listener.sizeTypes.subList(0, 2), listener.sizeTypes.subList(2, 4));
        assertEquals(listener.sizes.subList(0, 2), listener.sizes.subList(2, 4));
    }

    /**
     * A listener added while the deep scan runs joins it: both hear each total once and the end,
     * and what the scan found is listed once.
     */
    @Test
    public void secondListenerJoinsTheRunningScan() throws Exception {
        RecordingListener first = new RecordingListener();
        RecordingListener second = new RecordingListener();
        CleanHandler handler = CleanManager.getInstance().createHandler(first, false, true);
        // Added right after the scan starts, so it joins while the scan is still running.
        handler.addListener(second);
        assertTrue(first.awaitEnd() && second.awaitEnd());
        // Time for a second run, were there one, to add what it finds.
        Thread.sleep(500);

        for (RecordingListener listener : new RecordingListener[]{first, second}) {
            assertEquals(5, listener.sizes.size());
            // Five distinct types among five reports means no total was heard twice.
            assertEquals(5, new HashSet<>(listener.sizeTypes).size());
        }
        // One APK (old.apk) and one leftover (kugou) in the summary show that the joining listener
        // did not cause a second run to add duplicates.
        assertEquals(1, handler.getSummary().getItems(ScanResult.APK_FILE).size());
        assertEquals(1, handler.getSummary().getItems(ScanResult.UNINSTALLED_APP).size());
    }

    /** The media scan run again, and a third time, ends each time with that scan's findings. */
    @Test
    public void mediaScanRunAgainEndsWithItsOwnFindings() throws Exception {
        MediaIndexProvider media = MediaIndexProvider.register();
        // One image (3000 bytes) and one video (7000 bytes) in the index, besides the APK indexed
        // in setUp.
        media.index(EngineTestEnv.write(root, "DCIM/Camera/a.jpg", 3000), MediaIndexProvider.IMAGE);
        media.index(EngineTestEnv.write(root, "DCIM/Camera/b.mp4", 7000), MediaIndexProvider.VIDEO);
        RecordingListener listener = new RecordingListener();
        CleanHandler handler = CleanManager.getInstance().createHandler(listener, true, false);
        for (int run = 0; run < 3; run++) {
            if (run > 0) {
                // The earlier scan is over once it has dropped its listeners.
                while (!handler.getListeners().isEmpty()) {
                    Thread.sleep(10);
                }
                listener = new RecordingListener();
                // Adding a listener to the finished handler is what the test relies on to start
                // the next run, which it then awaits.
                handler.addListener(listener);
            }
            assertTrue(listener.awaitEnd());
            assertEquals(3, listener.sizes.size());
            assertEquals(7000, listener.sizeOf(ScanResult.VIDEO_FILE));
            // Exactly one video item after every run shows that each run's summary does not carry
            // the earlier runs' items.
            assertEquals(1, handler.getSummary().getItems(ScanResult.VIDEO_FILE).size());
        }
    }

    /**
     * The file walk lists an APK once with its size, also one in a folder the whole-storage pass
     * leaves to its own rule; with every path missing the progress all goes to the last share.
     */
    @Test
    public void fileScannerListsEachApkOnce() throws Exception {
        // Lowercase "download" is a folder separate from "Download" on a case-sensitive file
        // system, so this APK sits where a separate rule covers it.
        File other = EngineTestEnv.write(root, "download/other.apk", 7000);
        TrashCleanHandler handler = new TrashCleanHandler(BoostApplication.getInstance(),
                new ScanResult[]{ScanResult.APK_FILE}, false);
        // Runs the file walk on the test thread; the share of 100 decides only how progress is
        // split.
        new FileScanner(BoostApplication.getInstance(), handler, new ScanResult[]{ScanResult.APK_FILE}).onProgress(100);

        List<String> paths = new ArrayList<>();
        for (ScanItem item : handler.getSummary().getItems(ScanResult.APK_FILE)) {
            paths.add(item.path);
        }
        Collections.sort(paths);
        assertEquals(Arrays.asList(apk.getAbsolutePath(), other.getAbsolutePath()), paths);
        // 13000 is old.apk (6000) plus other.apk (7000), so the total counts each APK once.
        assertEquals(13000, handler.getSummary().getTotal());
        // Neither path exists under root, so no share goes to them and the whole 100 falls to the
        // last entry.
        assertArrayEquals(new int[]{0, 100}, ProgressTask.distributeProgress(root.getPath(), new String[]{"none", "gone"}, 100));
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) BoostApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    }
}
