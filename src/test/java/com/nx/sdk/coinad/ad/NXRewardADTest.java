/*
 * Robolectric tests of the reward video ad. Two tests fill NXRewardAD with configs that yield no
 * ad, then check that onError fires, onReward never does, and cached() stays false. The third
 * reaches into reward.mRewardAD, casts it to RewardVideoAd2, and delivers loads by hand through
 * RewardLoadCallback, using PlayedAd fakes that count plays. It checks that a play asked for
 * before loading happens exactly once, across later loads and a fresh fill.
 */
package com.nx.sdk.coinad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.ad.cache.ConfigManager;
import app.ad.channel.RewardLoadCallback;
import app.ad.channel.RewardVideoAd2;

import com.kwad.sdk.e.a.e_2;

import com.nx.sdk.coinad.listener.NXRewardADListener;

import java.util.Collections;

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

        // fill and then show, with nothing loaded. After the looper drains, there must be at least
        // one onError, no onReward, and no cached ad.
        reward.fill();
        reward.show(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(counts[0] > 0);
        assertEquals(0, counts[1]);
        assertFalse(reward.cached());
    }

    /** Baidu first but no Baidu id: filling tells the caller there is no ad. */
    @Test
    public void baiduWithoutAnIdReportsNoAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Channel 2 alone, with no adids. The looper is never idled here, so onError must fire
        // synchronously inside fill.
        ConfigManager.getInstance(activity).saveConfig("{\"places\":{\"6\":[2]}}");
        final int[] errors = {0};
        NXRewardAD reward = new NXRewardAD(activity, "user");
        reward.setAdListener(new RewardListener() {
            @Override
            public void onError() {
                errors[0]++;
            }
        });

        reward.fill();

        assertTrue(errors[0] > 0);
        assertFalse(reward.cached());
    }

    /**
     * A Kuaishou video asked for before it loaded plays once; a later load, of the same ad or of
     * a new fill, does not play it again, and a reload is not cached until it has loaded.
     */
    @Test
    public void videoAskedForEarlyPlaysOnceNotOnLaterLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.getInstance(activity).saveConfig(
                "{\"places\":{\"6\":[3]},\"adids\":{\"3\":{\"36\":[\"3601\"]}}}");
        final int[] plays = {0};
        NXRewardAD reward = new NXRewardAD(activity, "user");
        // show is called before any load has answered. The cast requires channel 3 to be held as a
        // RewardVideoAd2 and throws ClassCastException otherwise.
        reward.fill();
        reward.show(activity);
        RewardVideoAd2 kuaishou = (RewardVideoAd2) reward.mRewardAD;
        // Delivers a loaded ad by hand. The pending show must play it at once, so plays becomes 1.
        new RewardLoadCallback(kuaishou).onRewardVideoAdLoad(Collections.singletonList(new PlayedAd(plays)));
        assertEquals(1, plays[0]);

        // A new load on the same object must leave nothing cached until its answer arrives.
        kuaishou.load();
        assertFalse(reward.cached());
        // A second answer on the old loader, and below it the answer to a fresh fill, must not
        // play again, so plays stays at 1.
        new RewardLoadCallback(kuaishou).onRewardVideoAdLoad(Collections.singletonList(new PlayedAd(plays)));
        // fill may replace mRewardAD, so the field is read and cast again below.
        reward.fill();
        new RewardLoadCallback((RewardVideoAd2) reward.mRewardAD)
                .onRewardVideoAdLoad(Collections.singletonList(new PlayedAd(plays)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, plays[0]);
    }

    /**
     * A fake e_2 ad: a() always returns true, the listener is ignored, and a(Activity, Object)
     * counts a play.
     */
    static class PlayedAd implements e_2 {
        final int[] plays;

        PlayedAd(int[] plays) {
            this.plays = plays;
        }

        public boolean a() {
            return true;
        }

        public void a(a_2 listener) {
        }

        public void a(Activity activity, Object playConfig) {
            plays[0]++;
        }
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
