/*
 * Presents a channel-3 full-screen video as a splash ad with state 37 by delegating to a
 * FullScreenVideoAd. The constructor starts the load right away. show() then installs a video
 * listener that turns its callbacks into splash events and asks the full-screen ad to play in the
 * activity given at construction.
 */
package app.ad.channel;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import app.view.SplashAdController;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXSplashADListener;
import com.nx.sdk.coinad.listener.NXVideoADListener;

public class SplashVideoAd implements SplashAdController {

    public Context context;

    public FullScreenVideoAd fullScreenAd;
    public Activity activity;
    public NXSplashADListener adListener;

    public SplashVideoAd(Activity activity) {
        context = activity.getApplicationContext();
        this.activity = activity;
        fullScreenAd = new FullScreenVideoAd(context);
        // Loading starts before any listener is installed, so failures that load() reports
        // directly reach no listener.
        fullScreenAd.load();
    }

    @Override
    public void show(ViewGroup viewGroup) {
        // The viewGroup is not used, and the listener is replaced on every show() call.
        fullScreenAd.setVideoListener(new NXVideoADListener() {
            @Override
            public void onLoadSuccess() {
                if (adListener != null) {
                    adListener.onSplashAdLoad();
                }
            }

            @Override
            public void onLoadFail() {
                // Load failures and errors both map to onError; FullScreenVideoAd reports
                // onLoadFail then onError together, so the splash listener gets onError twice for
                // one failure.
                if (adListener != null) {
                    adListener.onError();
                }
            }

            @Override
            public void onAdShow() {
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }

            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

            // Completion, skip and bar clicks have no splash counterpart and are dropped.
            @Override
            public void onVideoComplele() {

            }

            @Override
            public void onVideoSkip() {

            }

            @Override
            public void onVideoBarClicked() {

            }

            @Override
            public void onError() {
                if (adListener != null) {
                    adListener.onError();
                }
            }
        });
        // Plays in the activity captured by the constructor, not in one passed here.
        fullScreenAd.show(activity);
    }

    @Override
    public void pause() {

    }

    @Override
    public void setFetchDelay(int delayMs) {

    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {

    }

    @Override
    public void setSplashListener(NXSplashADListener listener) {
        this.adListener = listener;
    }

    @Override
    public int getAdState() {
        return 37;
    }

    @Override
    public int getAdType() {
        return 3;
    }
}
