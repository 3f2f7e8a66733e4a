/*
 * Holds one process-wide carousel banner, built for the first Activity passed to getInstance.
 * destory releases the banner and nulls it, after which getAD returns null. The singleton itself
 * stays set, so getInstance does not build a new banner.
 */
package com.nx.sdk.coinad.ad;

import app.util.DisplayUtil;

import android.app.Activity;

import java.util.ArrayList;

public class NXBannerManager {

    public static final String TAG = NXBannerManager.class.getSimpleName();
    public static final int AD_POOL_SIZE = 10;

    public ArrayList<NXCpuBannerAD> mBannerADList = new ArrayList<>();
    public Activity mContext;
    public NXCarouselAD mBannerAD;

    public static NXBannerManager sInstance;

    /**
     * Later calls ignore their context and return the first instance, which keeps that first
     * Activity.
     */
    public static NXBannerManager getInstance(Activity context) {
        if (sInstance == null) {
            sInstance = new NXBannerManager(context);
        }
        return sInstance;
    }

    public NXBannerManager(Activity context) {
        mContext = context;
        initAD();
    }

    private void initAD() {
        // Width is the screen width in dp less 40; a 360 dp screen gives a 320 dp banner.
        mBannerAD = new NXCarouselAD(mContext, DisplayUtil.getScreenWidthDp(mContext) - 40.f, TAG);
    }

    public void destory() {
        if (mBannerAD != null) {
            mBannerAD.destory();
            mBannerAD = null;
        }
    }

    public NXCarouselAD getAD() {
        return mBannerAD;
    }
}
