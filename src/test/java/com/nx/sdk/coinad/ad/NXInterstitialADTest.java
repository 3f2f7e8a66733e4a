/*
 * Robolectric tests of the interstitial path. Two tests drive NXInterstitialAD with configs that
 * leave it no ad, and count listener callbacks after the main looper drains. The third drives
 * InteractionExpressAdHolder with a fake TTAdNative whose loads answer at once with a ShownAd. It
 * then starts NXInterstitialActivity with a listener placed on the static AdLoader.instance, and
 * clears that field again so later tests do not inherit it. Each test saves its own config through
 * ConfigManager before building anything.
 */
package com.nx.sdk.coinad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import ad.bridge.InteractionExpressAdHolder;
import app.ad.cache.AdLoader;
import app.ad.cache.ConfigManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nx.sdk.coinad.activity.NXInterstitialActivity;

import com.nx.sdk.coinad.listener.NXADListener;

import java.util.Collections;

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
        // Key "4" lists only channel 0, which gets one id.
        ConfigManager.getInstance(activity).saveConfig(
                "{\"places\":{\"4\":[0]},\"adids\":{\"0\":{\"4\":[\"401\"]}}}");
        final int[] fails = {0, 0};
        // The ad is built on the application context, while fill is handed the activity
        // separately.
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

        // These are at-least-once checks: both callbacks must fire, but how often is not pinned
        // down here.
        assertTrue(fails[0] > 0);
        assertTrue(fails[1] > 0);
    }

    /** Baidu first but no Baidu id: showing and filling tell the listener there is no ad. */
    @Test
    public void baiduWithoutAnIdReportsNoAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Channel 2 is the only channel for key "4", and the config has no adids section at all,
        // so no id exists for it.
        ConfigManager.getInstance(activity).saveConfig("{\"places\":{\"4\":[2]}}");
        final int[] errors = {0};
        NXInterstitialAD interstitial = new NXInterstitialAD(activity.getApplicationContext(), "scenes");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onError() {
                errors[0]++;
            }
        });

        // show comes before fill, with nothing loaded. Across both calls and the drained looper,
        // onError must fire at least once.
        interstitial.show(activity);
        interstitial.fill(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(errors[0] > 0);
    }

    /**
     * A Pangle interstitial shown and released is not shown again: the next show loads a new one.
     * The interstitial screen passes what happens on to the listener its caller gave the loader.
     */
    @Test
    public void releasedInterstitialLoadsAnewAndScreenTellsTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.getInstance(activity).saveConfig(
                "{\"places\":{\"4\":[0]},\"adids\":{\"0\":{\"4\":[\"401\"]}}}");
        final int[] counts = {0, 0, 0};
        InteractionExpressAdHolder holder = new InteractionExpressAdHolder(activity);
        // Every load counts itself in counts[0] and answers synchronously with one ShownAd, whose
        // show counts in counts[1].
        holder.adNative = new TTAdNative() {
            @Override
            public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                counts[0]++;
                listener.onNativeExpressAdLoad(Collections.<TTNativeExpressAd>singletonList(new ShownAd(counts)));
            }
        };
        // load, then pause, then show. The asserts need show after pause to start a second load
        // (counts[0] reaches 2) without showing the first ad. Because the fake answers inside the
        // call, the second ad arrives during show and is not shown either, so counts[1] stays 0.
        holder.load(activity);
        holder.pause();
        holder.show(activity);
        assertEquals(2, counts[0]);
        assertEquals(0, counts[1]);

        // A fresh loader and a listener counting onLoadFail in counts[2] are set on the static
        // field before the screen is built.
        AdLoader.instance = new AdLoader(activity);
        AdLoader.instance.adListener = new AdListener() {
            @Override
            public void onLoadFail() {
                counts[2]++;
            }
        };
        NXInterstitialActivity screen = Robolectric.buildActivity(NXInterstitialActivity.class).setup().get();
        // The field is cleared before the looper drains. So onLoadFail must reach counts[2] either
        // during setup or through a callback that already holds the listener.
        AdLoader.instance = null;
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(counts[2] > 0);
        // With no ad to show, the screen must finish itself.
        assertTrue(screen.isFinishing());
    }

    /**
     * A fake express ad: only showInteractionExpressAd does anything (it counts into counts[1]),
     * getInteractionType returns 0, and the other methods are no-ops.
     */
    static class ShownAd implements TTNativeExpressAd {
        final int[] counts;

        ShownAd(int[] counts) {
            this.counts = counts;
        }

        public int getInteractionType() {
            return 0;
        }

        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        }

        public void render() {
        }

        public void destroy() {
        }

        public void showInteractionExpressAd(Activity activity) {
            counts[1]++;
        }
    }

    /**
     * A no-op NXADListener for the tests to override piecemeal.
     */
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
