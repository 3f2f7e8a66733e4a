package com.nx.sdk.coinad.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.ad.cache.ConfigManager;

import com.nx.sdk.coinad.listener.NXADListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXInterstitialADTest {

    /** Filled as the scene pop-up does, Pangle has no interstitial: the listener hears of it. */
    @Test
    public void fillReportsNoAdToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.getInstance(activity).saveConfig(
                "{\"places\":{\"4\":[0]},\"adids\":{\"0\":{\"4\":[\"401\"]}}}");
        final int[] fails = {0, 0};
        NXInterstitialAD interstitial = new NXInterstitialAD(activity.getApplicationContext(), "scenes");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onLoadFail() {
                fails[0]++;
            }

            @Override
            public void onError() {
                fails[1]++;
            }
        });

        interstitial.fill(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(fails[0] > 0);
        assertTrue(fails[1] > 0);
    }

    static class AdListener implements NXADListener {
        public void onADReady() {
        }

        public void onAdClicked() {
        }

        public void onAdClosed() {
        }

        public void onAdShow() {
        }

        public void onError() {
        }

        public void onLoadFail() {
        }

        public void onLoadSuccess() {
        }
    }
}
