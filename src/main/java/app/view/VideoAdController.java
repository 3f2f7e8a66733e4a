/*
 * Unlike RewardAdController, it has no isReady check, reports its channel through getChannel and
 * sends its events to an NXVideoADListener.
 */
package app.view;

import android.app.Activity;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXVideoADListener;

/**
 * A full-screen video ad: load() requests it, show() plays it (at once, or once loaded).
 */
public interface VideoAdController {
    int getAdState();

    /** The channel of the ad. */
    int getChannel();

    void load();

    void show(Activity activity);

    void pause();

    void setVideoListener(NXVideoADListener listener);

    void setDownloadListener(NXADDownloadListener listener);
}
