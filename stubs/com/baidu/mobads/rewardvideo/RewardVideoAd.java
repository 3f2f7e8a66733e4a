/*
 * Stand-in for the Baidu ad SDK's RewardVideoAd (not served). A plain stand-in: every load
 * answers 'no ad' through the listener it was given, posted on the main looper; there is never an
 * ad to show; nothing reaches the network.
 */
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAd {

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }

    private final RewardVideoAdListener listener;

    public RewardVideoAd(Context context, String adId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.listener = listener;
    }

    /**
     * This stub only posts onAdFailed to the main thread; the real SDK requests an ad over the
     * network.
     */
    public void load() {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad");
            }
        });
    }

    public void show() {
    }

    public boolean isReady() {
        return false;
    }
}
