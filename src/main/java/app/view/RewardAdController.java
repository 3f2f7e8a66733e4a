/*
 * RewardAd and RewardVideoAd implement it. load() returns nothing, so whether it worked is known
 * only through the listener set with setRewardListener.
 */
package app.view;

import android.app.Activity;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXRewardADListener;

/**
 * A reward video ad: load() requests it, isReady() tells whether one is ready to show.
 */
public interface RewardAdController {
    int getAdState();

    void load();

    boolean isReady();

    void show(Activity activity);

    void pause();

    void setRewardListener(NXRewardADListener listener);

    void setDownloadListener(NXADDownloadListener listener);
}
