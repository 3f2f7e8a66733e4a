package com.ixdazo.app.booster.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.clean.item.CacheTrashGroup;
import com.ixdazo.app.booster.clean.item.MemoryTrashGroup;
import com.ixdazo.app.booster.clean.item.SystemCacheGroup;
import com.ixdazo.app.booster.clean.item.TrashGroup;
import com.ixdazo.app.booster.clean.item.UselessApkGroup;
import com.ixdazo.app.booster.TestBoostApplication;
import com.ixdazo.app.booster.clean.model.CleanSummary;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.DetailedTrashItem;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBoostApplication.class, shadows = ShadowProcessMemory.class)
public class JunkScanTest {
    private static final String HEX = "0123456789abcdef0123456789abcdef";

    private File root;
    private File apk;

    @Before
    public void setUp() throws Exception {
        root = EngineTestEnv.setUp();
        EngineTestEnv.install("com.tencent.mm", 10050);
        EngineTestEnv.install("com.example.running", 10060);
        // com.kugou.android is not installed: its folder is a leftover.
        EngineTestEnv.write(root, "Android/data/com.tencent.mm/cache/a.tmp", 4000);
        EngineTestEnv.write(root, "tencent/micromsg/xlog/1.xlog", 3000);
        EngineTestEnv.write(root, "tencent/micromsg/" + HEX + "/sns/p.jpg", 2000);
        EngineTestEnv.write(root, "tencent/micromsg/" + HEX + "/image2/q.jpg", 1000);
        EngineTestEnv.write(root, "kugou/song.mp3", 5000);
        apk = EngineTestEnv.write(root, "Download/old.apk", 6000);
        MediaIndexProvider.register().index(apk, MediaIndexProvider.NONE);

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.example.running", 4321, new String[]{"com.example.running"});
        process.uid = 10060;
        shadowOf(activityManager()).setProcesses(Collections.singletonList(process));
    }

    /**
     * The junk scan finds app caches, junk files by rule, leftovers, APKs and running apps; the
     * groups list them by package; cleaning the selection deletes exactly the junk.
     */
    @Test
    public void junkScanFindsGroupsAndCleans() throws Exception {
        RecordingListener listener = new RecordingListener();
        TrashCleanHandler handler = (TrashCleanHandler) CleanManager.getInstance().createHandler(listener, false, false);
        assertTrue(listener.awaitEnd());

        assertEquals(4000, listener.sizeOf(ScanResult.APP_CACHE));
        assertEquals(3000 + 2000, listener.sizeOf(ScanResult.APP_TRASH_FILE));
        assertEquals(5000, listener.sizeOf(ScanResult.UNINSTALLED_APP));
        assertEquals(6000, listener.sizeOf(ScanResult.APK_FILE));
        assertEquals(5, listener.sizes.size());
        assertEquals(100, (int) Collections.max(listener.progress));

        CleanSummary summary = handler.getSummary();
        DetailedTrashItem leftover = (DetailedTrashItem) summary.getItems(ScanResult.UNINSTALLED_APP).get(0);
        assertEquals(new File(root, "kugou").getAbsolutePath(), leftover.path);
        assertEquals("Kugou Music", leftover.label);
        ScanItem running = summary.getItems(ScanResult.APP_MEM).get(0);
        assertEquals("com.example.running", running.packageName);
        assertEquals(ShadowProcessMemory.PSS_KB * 1024L, running.size);

        SystemCacheGroup caches = new SystemCacheGroup();
        CacheTrashGroup junk = new CacheTrashGroup();
        UselessApkGroup apks = new UselessApkGroup();
        MemoryTrashGroup memory = new MemoryTrashGroup();
        List<TrashGroup> groups = Arrays.asList(caches, junk, apks, memory);
        for (TrashGroup group : groups) {
            group.loadItems(summary.getItems());
        }
        assertEquals("com.tencent.mm", caches.getChildren().get(0).getPath());
        assertEquals("com.example.running", memory.getChildren().get(0).getPath());
        assertEquals(1, apks.getChildren().size());
        // Both WeChat junk items sit in one package group.
        assertEquals(1, junk.getChildren().size());
        assertEquals(2, ((TrashGroup) junk.getChildren().get(0)).getChildren().size());

        List<ScanItem> selected = new ArrayList<>();
        for (TrashGroup group : groups) {
            group.setSelected(true, false);
            selected.addAll(group.getSelectedFiles());
        }
        selected.add(leftover);
        // clean does nothing while a task is still winding down after the end was told
        for (int i = 0; i < 600 && handler.reset(); i++) {
            Thread.sleep(50);
        }
        handler.clean(null, selected);

        List<File> junkFiles = Arrays.asList(new File(root, "tencent/micromsg/" + HEX + "/sns"), apk,
                new File(root, "tencent/micromsg/xlog"), new File(root, "kugou"),
                new File(root, "Android/data/com.tencent.mm/cache/a.tmp"));
        for (File file : junkFiles) {
            for (int i = 0; i < 600 && file.exists(); i++) {
                Thread.sleep(50);
            }
            assertFalse(file.getPath(), file.exists());
        }
        assertTrue(new File(root, "tencent/micromsg/" + HEX + "/image2/q.jpg").exists());
        assertEquals("com.example.running", shadowOf(activityManager()).getBackgroundPackage());
    }

    /**
     * The deep scan reports each of its two totals once, with the bytes it found, so the scan
     * ends only when every task is done.
     */
    @Test
    public void deepScanReportsEachTotalOnce() throws Exception {
        RecordingListener listener = new RecordingListener();
        CleanManager.getInstance().createHandler(listener, false, true);
        assertTrue(listener.awaitEnd());

        assertEquals(5, listener.sizes.size());
        assertEquals(1, Collections.frequency(listener.sizeTypes, ScanResult.UNINSTALLED_APP));
        assertEquals(1, Collections.frequency(listener.sizeTypes, ScanResult.APP_TRASH_FILE));
        assertEquals(5000, listener.sizeOf(ScanResult.UNINSTALLED_APP));
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) BoostApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    }
}
