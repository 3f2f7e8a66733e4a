/*
 * Robolectric tests of NetSpeedActivity. The received-byte count from ShadowTrafficStats is set
 * before create and raised before start, so the activity reads a known difference as the speed.
 * After the scan the tests check the speed shown, the result card and the title, and that opening
 * the screen again shows the result at once. A second test shows that with no active network the
 * no-network layout replaces the scan. setUp rebuilds AppConfig so a stored result from an earlier
 * test cannot show through.
 */
package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdazo.app.booster.settings.AppConfig;
import com.nxtools.app.cn3.booster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NetSpeedActivityTest {

    @Before
    public void setUp() throws Exception {
        // The settings outlive an earlier test's Application; this one's are fresh.
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppConfig.initialize(RuntimeEnvironment.getApplication());
    }

    /** 2 MB received in the scan's first second: that speed, then the result card, kept for a revisit. */
    @Test
    public void measuresSpeedShowsResultAndKeepsItFiveMinutes() throws InterruptedException {
        // The baseline read during create is 1000 bytes.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ActivityController<NetSpeedActivity> controller = Robolectric.buildActivity(NetSpeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NetSpeedActivity.class)).create();
        // Raised by 2 × 1024 × 1024 = 2097152 bytes, so the difference the scan reads shows as 2.0
        // MB/s.
        ShadowTrafficStats.setTotalRxBytes(1000 + 2 * 1024 * 1024);
        // The remaining lifecycle steps run after the byte count changes.
        Activity speed = controller.start().postCreate(null).resume().visible().get();

        // the scan animation loads on Lottie's own thread and runs three seconds; then the card
        View result = speed.findViewById(R.id.cool_finish_layout);
        View content = result.findViewById(R.id.result_content_layout);
        // Polls up to 200 times, sleeping real time and advancing the looper 200 ms each pass,
        // until the result card shows.
        for (int i = 0; i < 200 && content.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("2.0", text(speed, R.id.animation_temp));
        assertEquals("MB/s", text(speed, R.id.animation_unit));
        assertEquals(View.GONE, speed.findViewById(R.id.scanning_layout).getVisibility());
        assertEquals("2.0", text(result, R.id.temp));
        assertEquals("网络加速成功", text(speed, R.id.main_title_text));

        // A fresh activity opened right away shows the finish card and not the scan, so the result
        // was stored.
        Activity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cool_finish_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.scanning_layout).getVisibility());
        assertEquals("网络加速成功", text(again, R.id.main_title_text));
    }

    @Test
    public void withoutNetworkShowsNoNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network info the screen treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity speed = open();
        assertEquals(View.VISIBLE, speed.findViewById(R.id.no_net_layout).getVisibility());
        assertEquals(View.GONE, speed.findViewById(R.id.scanning_layout).getVisibility());
        assertEquals("当前无网络", text(speed, R.id.main_title_text));
    }

    /** As the home page's button opens it. */
    private static Activity open() {
        return Robolectric.buildActivity(NetSpeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NetSpeedActivity.class)).setup().get();
    }

    private static String text(Object from, int id) {
        // Looks up the id under either an Activity or a View.
        View view = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
