/*
 * Implemented by callers of NXFullScreenVideoAD and by its own mListener, which passes each event
 * on and handles load and error itself.
 */
package com.nx.sdk.coinad.listener;

/**
 * Callbacks of a full-screen video ad.
 */
public interface NXVideoADListener {

    void onLoadSuccess();

    void onLoadFail();

    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onVideoComplele();

    void onVideoSkip();

    void onVideoBarClicked();

    void onError();
}
