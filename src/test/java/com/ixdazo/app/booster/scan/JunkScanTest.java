package com.ixdazo.app.booster.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.clean.model.ScanResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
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
