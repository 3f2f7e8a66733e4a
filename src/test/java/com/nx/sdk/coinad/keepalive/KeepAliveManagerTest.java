/*
 * Robolectric test that starting the application sends the keep-alive wake broadcast, checked
 * against the shadow application's record of broadcasts sent.
 */
package com.nx.sdk.coinad.keepalive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveManagerTest {

    /** The app's start wakes the keep-alive once: one "<pkg>.WAKEUP" broadcast, kept in the package. */
    @Test
    public void appStartSendsTheWakeBroadcast() {
        // There is no setup step. The broadcast must already have been sent while Robolectric
        // created the application for this test.
        Application app = RuntimeEnvironment.getApplication();

        List<Intent> wakeUps = new ArrayList<>();
        // Only intents whose action equals the package name plus ".WAKEUP" are kept. Other
        // broadcasts are ignored, so exactly one match is required.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((app.getPackageName() + ".WAKEUP").equals(intent.getAction())) {
                wakeUps.add(intent);
            }
        }

        assertEquals(1, wakeUps.size());
        assertEquals(app.getPackageName(), wakeUps.get(0).getPackage());
        assertEquals("init", wakeUps.get(0).getStringExtra("from"));
    }
}
