package com.nx.sdk.coinad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.ad.cache.ConfigManager;

import com.nx.sdk.coinad.listener.NXRewardADListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXRewardADTest {

    /** Kuaishou has no reward video: the caller hears onError and no reward comes. */
    @Test
    public void rewardReportsNoAdAndNoReward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.getInstance(activity).saveConfig(
                "{\"places\":{\"6\":[3]},\"adids\":{\"3\":{\"36\":[\"3601\"]}}}");
        final int[] counts = {0, 0};
        NXRewardAD reward = new NXRewardAD(activity, "user");
        reward.setAdListener(new RewardListener() {
            @Override
            public void onError() {
                counts[0]++;
            }

            @Override
            public void onReward() {
                counts[1]++;
            }
        });

        reward.fill();
        reward.show(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(counts[0] > 0);
        assertEquals(0, counts[1]);
        assertFalse(reward.cached());
    }

    static class RewardListener implements NXRewardADListener {
        public void onLoadSuccess() {
        }

        public void onLoadFail() {
        }

        public void onAdShow() {
        }

        public void onAdClosed() {
        }

        public void onAdClicked() {
        }

        public void onError() {
        }

        public void onReward() {
        }

        public void onVideoError() {
        }

        public void onVideoComplele() {
        }

        public void onVideoSkip() {
        }

        public void onVideoBarClicked() {
        }
    }
}
