/*
 * Implemented by the caller of a reward video; onReward and the video callbacks come on top of the
 * plain ad events.
 */
package com.nx.sdk.coinad.listener;

/**
 * Callbacks of a reward video ad.
 */
public interface NXRewardADListener {

    void onLoadSuccess();

    void onLoadFail();

    void onAdShow();

    void onAdClosed();

    void onAdClicked();

    void onError();

    void onReward();

    void onVideoError();

    void onVideoComplele();

    void onVideoSkip();

    void onVideoBarClicked();
}
