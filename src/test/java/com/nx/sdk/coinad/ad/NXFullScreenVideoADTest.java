/*
 * Robolectric tests of the full-screen video ad. The first saves a config, then drives the public
 * NXFullScreenVideoAD and counts listener callbacks after the main looper drains. The second skips
 * the config chain and drives FullScreenVideoAdHolder directly. Its fake TTAdNative answers every
 * load at once, inside load(), so the play count can be checked straight after the calls. Both
 * build their ad objects only after ConfigManager has the config saved.
 */
package com.nx.sdk.coinad.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import ad.bridge.FullScreenVideoAdHolder;
import app.ad.cache.ConfigManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import com.nx.sdk.coinad.listener.NXVideoADListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXFullScreenVideoADTest {

    /** Pangle, then Kuaishou, have no video: the caller hears onLoadFail and onError once each. */
    @Test
    public void fillAndShowReportNoAdOnceAfterEveryChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Under places, key "5" lists channel 0 then channel 3, the order the chain tries them.
        // Under adids, each of those channels gets one id, under the keys written here.
        ConfigManager.getInstance(activity).saveConfig("{\"places\":{\"5\":[0,3]},"
                + "\"adids\":{\"0\":{\"5\":[\"501\"]},\"3\":{\"35\":[\"3501\"]}}}");
        // fails[0] counts onLoadFail and fails[1] counts onError. Arrays are used because the
        // anonymous listener may only capture effectively final locals but must still change the
        // counts.
        final int[] fails = {0, 0};
        NXFullScreenVideoAD video = new NXFullScreenVideoAD(activity, "main");
        video.setAdListener(new VideoListener() {
            @Override
            public void onLoadFail() {
                fails[0]++;
            }

            @Override
            public void onError() {
                fails[1]++;
            }
        });

        // fill and then show, both before the looper drains. The asserts need exactly one
        // onLoadFail and one onError across both calls and both channels, not one per channel or
        // per call.
        video.fill();
        video.show(activity);
        // Runs whatever the calls posted to the main looper, so failures that arrive posted are
        // counted before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fails[0]);
        assertEquals(1, fails[1]);
    }

    /** A Pangle video asked for before it loaded plays once, not again when the next one loads. */
    @Test
    public void videoAskedForEarlyPlaysOnceNotOnTheNextLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.getInstance(activity).saveConfig("{\"adids\":{\"0\":{\"5\":[\"501\"]}}}");
        final int[] shows = {0};
        FullScreenVideoAdHolder holder = new FullScreenVideoAdHolder(activity);
        // Replaces the holder's adNative. Every load answers synchronously with a video that only
        // counts its plays and ignores the listeners it is given.
        holder.adNative = new TTAdNative() {
            @Override
            public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd() {
                    public void showFullScreenVideoAd(Activity activity) {
                        shows[0]++;
                    }

                    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
                    }

                    public void setDownloadListener(TTAppDownloadListener listener) {
                    }
                });
            }
        };

        // Order matters. show comes before any video exists, so the first load must play it. After
        // pause, a second load delivers another video, which must not play, so shows stays at 1.
        holder.show(activity);
        holder.load();
        holder.pause();
        holder.load();

        assertEquals(1, shows[0]);
    }

    /**
     * A no-op NXVideoADListener, so each test overrides only the callbacks it counts.
     */
    static class VideoListener implements NXVideoADListener {
        public void onLoadSuccess() {
        }

        public void onLoadFail() {
        }

        public void onAdShow() {
        }

        public void onAdClicked() {
        }

        public void onAdClosed() {
        }

        public void onVideoComplele() {
        }

        public void onVideoSkip() {
        }

        public void onVideoBarClicked() {
        }

        public void onError() {
        }
    }
}
