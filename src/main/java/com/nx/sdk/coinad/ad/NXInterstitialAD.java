/*
 * Only stores from in mFrom; everything else comes from NXInterstitialNativeAD, built with the
 * context.
 */
package com.nx.sdk.coinad.ad;

import android.content.Context;

/**
 * 插屏广告，NXInterstitialNativeAD with the place it is shown from.
 */
public class NXInterstitialAD extends NXInterstitialNativeAD {

    public String mFrom;

    public NXInterstitialAD(Context context, String from) {
        super(context);
        mFrom = from;
    }
}
