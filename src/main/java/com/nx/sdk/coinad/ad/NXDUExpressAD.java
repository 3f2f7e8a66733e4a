/*
 * Wraps one DuNativeAd built on the application context. fill hands it the container to draw into,
 * show resumes it, and close takes its content view out of the container, pauses it and tells the
 * listener. The listener goes both to DuNativeAd and to this class, so close can report onAdClosed
 * itself.
 */
package com.nx.sdk.coinad.ad;

import ad.adapter.DuNativeAd;

import android.app.Activity;
import android.view.ViewGroup;

import com.nx.sdk.coinad.listener.NXADListener;

/**
 * Baidu native ad (channel 2) in a container; its events go straight to the listener.
 */
public class NXDUExpressAD {

    public static final String TAG = "NXDUExpressAD";

    public DuNativeAd mExpressAD;
    public ViewGroup mContainer;
    public NXADListener mAdCallback;

    public NXDUExpressAD(Activity activity) {
        // Only the application context is passed on, so the ad holds no reference to the Activity.
        mExpressAD = new DuNativeAd(activity.getApplicationContext());
    }

    public void setAdListener(NXADListener listener) {
        mAdCallback = listener;
        mExpressAD.setAdListener(listener);
    }

    /**
     * Keeps the container; the ad view is built and added by show().
     */
    public void fill(ViewGroup container) {
        mContainer = container;
        mExpressAD.show(container);
    }

    public void show() {
        mExpressAD.resume();
    }

    /**
     * Closes the ad: its view leaves the container and onAdClosed is reported.
     */
    public void close() {
        // Either may be null, as when close comes before fill or before the ad has built its view;
        // then only pause and the callback run.
        if (mContainer != null && mExpressAD.contentView != null) {
            mContainer.removeView(mExpressAD.contentView);
        }
        mExpressAD.pause();
        if (mAdCallback != null) {
            mAdCallback.onAdClosed();
        }
    }
}
