/*
 * Robolectric tests of the splash ad. The first shows NXSplashAD in a bare FrameLayout with a
 * config whose two listed channels both give no ad. It counts onError and reads which channel was
 * last used. The second starts NXSplashActivity with a "channel" extra and a config with no
 * places, and checks that the screen finishes. NXSplashAD is built with a TextView and three
 * numbers. The values passed are only the ones the tests use.
 */
package com.nx.sdk.coinad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ad.cache.ConfigManager;

import com.nx.sdk.coinad.activity.NXSplashActivity;
import com.nx.sdk.coinad.listener.NXSplashADListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXSplashADTest {

    /** Pangle then Baidu have no splash: the chain tries both, then tells its caller once. */
    @Test
    public void splashChainGivesUpWithOneError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Key "7" lists channel 0 then 2. Only channel 2 has an id, under the key written here.
        ConfigManager.getInstance(activity).saveConfig(
                "{\"places\":{\"7\":[0,2]},\"adids\":{\"2\":{\"27\":[\"2701\"]}}}");
        final int[] errors = {0};
        NXSplashAD splash = new NXSplashAD(activity, new TextView(activity), 3000, 1080, 1920);
        splash.setADListener(new SplashListener() {
            @Override
            public void onError() {
                errors[0]++;
            }
        });

        // Once the looper drains, onError must have fired once for the whole chain, not once per
        // channel. getChannel must then report 2, the last channel tried.
        splash.show(new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors[0]);
        assertEquals(2, splash.getChannel());
    }

    /** No splash channel, or ids only for Baidu's: the caller may still set its listeners, the screen closes. */
    @Test
    public void splashWithoutAChannelItCanShowEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config has no places at all, and an id only for channel 2 under key "7".
        ConfigManager.getInstance(activity).saveConfig("{\"adids\":{\"2\":{\"7\":[\"2701\"]}}}");
        NXSplashAD splash = new NXSplashAD(activity, new TextView(activity), 3000, 1080, 1920);
        // A null download listener must be accepted even though nothing will show.
        splash.setDownloadListener(null);

        // Starts the screen for channel 2 through the "channel" extra. It must be finishing right
        // after setup, without draining the looper.
        Intent intent = new Intent(activity, NXSplashActivity.class).putExtra("channel", 2);
        NXSplashActivity screen = Robolectric.buildActivity(NXSplashActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
    }

    static class SplashListener implements NXSplashADListener {
        public void onAdClose() {
        }

        public void onAdShow() {
        }

        public void onAdSkip() {
        }

        public void onAdTimeOver() {
        }

        public void onSplashAdLoad() {
        }

        public void onTimeout() {
        }

        public void onAdClicked() {
        }

        public void onError() {
        }
    }
}
