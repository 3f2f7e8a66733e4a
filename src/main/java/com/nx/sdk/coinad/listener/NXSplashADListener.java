/*
 * Events a splash ad reports to its caller, including the skip, time-over and timeout endings.
 */
package com.nx.sdk.coinad.listener;

/**
 * Callbacks of a splash ad.
 */
public interface NXSplashADListener {

    void onAdClose();

    void onAdShow();

    void onAdSkip();

    void onAdTimeOver();

    void onSplashAdLoad();

    void onTimeout();

    void onAdClicked();

    void onError();
}
