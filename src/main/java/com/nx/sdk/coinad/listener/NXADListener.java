/*
 * Implemented by callers and handed to ad classes such as TtBridgeAd and NXDUExpressAD, which call
 * it on ad events.
 */
package com.nx.sdk.coinad.listener;

/**
 * Callbacks of a banner, native, carousel or interstitial ad.
 */
public interface NXADListener {

    void onADReady();

    void onAdClicked();

    void onAdClosed();

    void onAdShow();

    void onError();

    void onLoadFail();

    void onLoadSuccess();
}
