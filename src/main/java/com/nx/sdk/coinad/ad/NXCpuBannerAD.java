/*
 * Shows one banner ad for placement "8" in a caller's container and falls through ADManager's
 * channel order when an ad fails. The constructor builds an AdController for the first channel,
 * taking a random ID from ADManager's lists for channels 0 and 1. setAdListener stores the
 * caller's listener, fill attaches the container and starts the ad, and show sizes the container
 * and resumes the ad. Each controller that gets a listener gets mListner, which forwards events to
 * the caller and on failure swaps in the next channel's controller in the same container; destory
 * pauses and drops the current one.
 */
package com.nx.sdk.coinad.ad;

import app.view.AdController;
import app.ad.channel.NativeAdRenderer;
import ad.adapter.DuNativeAd;
import app.ads.ExpressAd;
import sdk.core.ad.internal.tt.TtBridgeAd;
import app.util.AdLog;
import app.util.DisplayUtil;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.manager.ADManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class NXCpuBannerAD {
    public static final String TAG = "NXCpuBannerAD";
    public Context mContext;
    public ViewGroup mContainer;
    public AdController mExpressAD;
    /**
     * Candidate IDs filled by initADID; channel 0 picks one from mTTIDList and channel 1 one from
     * mQQIDList, at random.
     */
    public List<String> mTTIDList = new ArrayList<>();
    public List<String> mQQIDList = new ArrayList<>();
    public NXADListener mAdCallback;
    public String mFrom = "";

    /**
     * Attached to every controller that is shown, so failures are handled here; onADReady is not
     * passed on, the other success events are.
     */
    public NXADListener mListner = new NXADListener() {
        @Override
        public void onADReady() {
        }

        @Override
        public void onAdShow() {
            if (mAdCallback != null) {
                mAdCallback.onAdShow();
            }
        }

        @Override
        public void onAdClicked() {
            if (mAdCallback != null) {
                mAdCallback.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (mAdCallback != null) {
                mAdCallback.onAdClosed();
            }
        }

        @Override
        public void onLoadSuccess() {
            if (mAdCallback != null) {
                mAdCallback.onLoadSuccess();
            }
        }

        @Override
        public void onLoadFail() {
            // The caller gets onError only when ADManager reports no channel after the current one
            // (-1); changeADType runs either way, and on -1 its default case does nothing.
            // Example: if the next channel is 1, a new ExpressAd replaces the failed ad in
            // mContainer, and its own failure repeats this step.
            if (ADManager.getInstance(mContext).getNextADChannel(mExpressAD.getAdType(), "8") == -1) {
                if (mAdCallback != null) {
                    mAdCallback.onError();
                }
            }
            AdLog.logError(TAG, "AD TYPE " + mExpressAD.getAdState() + ", Change AD TYPE");
            changeADType(mExpressAD.getAdType());
        }

        @Override
        public void onError() {
            // Handled the same way as onLoadFail.
            if (ADManager.getInstance(mContext).getNextADChannel(mExpressAD.getAdType(), "8") == -1) {
                if (mAdCallback != null) {
                    mAdCallback.onError();
                }
            }
            AdLog.logError(TAG, "AD TYPE " + mExpressAD.getAdState() + ", Change AD TYPE");
            changeADType(mExpressAD.getAdType());
        }
    };

    /**
     * Picks the first channel for placement "8". Only channels 2 and 3 get mFrom as their scene
     * here. An unknown channel leaves mExpressAD null.
     */
    public NXCpuBannerAD(Activity context, String from) {
        mContext = context;
        mFrom = from;

        // The ID lists must be loaded before the switch, since channels 0 and 1 pick from them.
        initADID();
        AdController ad;
        switch (ADManager.getInstance(mContext).getFirstADChannel("8")) {
            case 0:
                // nextInt needs a positive bound, so channel 0 requires at least one parsed ID;
                // with three IDs the index is 0, 1 or 2.
                int random_tt = new Random().nextInt(mTTIDList.size());
                ad = new TtBridgeAd(mContext, mTTIDList.get(random_tt));
                break;
            case 1:
                int random_qq = new Random().nextInt(mQQIDList.size());
                ad = new ExpressAd(mContext, mQQIDList.get(random_qq));
                break;
            case 2:
                ad = new DuNativeAd(mContext);
                mExpressAD = ad;
                mExpressAD.setScene(mFrom);
                return;
            case 3:
                float screenWidth = DisplayUtil.getScreenWidthDp(mContext) - 30f;
                ad = new NativeAdRenderer(mContext, screenWidth);
                mExpressAD = ad;
                mExpressAD.setScene(mFrom);
                return;
            default:
                if (mAdCallback != null) {
                    mAdCallback.onError();
                }
                return;
        }
        mExpressAD = ad;
    }

    /**
     * Parses each ID list as a JSON array of strings. A parse failure is only logged and leaves
     * that list empty; an error partway through keeps the entries read before it.
     */
    private void initADID() {
        String TTIDS = ADManager.getInstance(mContext).getCpuAdList(109);
        try {
            JSONArray array = new JSONArray(TTIDS);
            for (int i = 0; i < array.length(); i++) {
                mTTIDList.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String QQIDS = ADManager.getInstance(mContext).getCpuAdList(119);
        try {
            JSONArray array = new JSONArray(QQIDS);
            for (int i = 0; i < array.length(); i++) {
                mQQIDList.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void changeADType(int adType) {
        AdController ad;
        // Builds, configures and shows the controller for the channel after adType in the stored
        // container, replacing mExpressAD. The new controller gets mListner, so its own failure
        // calls this again with the new type.
        switch (ADManager.getInstance(mContext).getNextADChannel(adType, "8")) {
            case 0:
                //头条广告
                int random_tt = new Random().nextInt(mTTIDList.size());
                ad = new TtBridgeAd(mContext, mTTIDList.get(random_tt));
                mExpressAD = ad;
                mExpressAD.setScene(mFrom);
                mExpressAD.setAdListener(mListner);
                // The old ad's views are removed before the new ad is shown; resume runs only when
                // a container exists.
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
                mExpressAD.show(mContainer);
                if (mContainer != null) {
                    mExpressAD.resume();
                }
                return;
            case 1:
                //广点通广告
                int random_qq = new Random().nextInt(mQQIDList.size());
                ad = new ExpressAd(mContext, mQQIDList.get(random_qq));
                mExpressAD = ad;
                mExpressAD.setScene(mFrom);
                mExpressAD.setAdListener(mListner);
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
                mExpressAD.show(mContainer);
                if (mContainer != null) {
                    mExpressAD.resume();
                }
                return;
            case 2:
                ad = new DuNativeAd(mContext);
                mExpressAD = ad;
                mExpressAD.setScene(mFrom);
                mExpressAD.setAdListener(mListner);
                mExpressAD.show(mContainer);

                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
                if (mContainer != null) {
                    mExpressAD.resume();
                }
                return;
            case 3:
                float screenWidth = DisplayUtil.getScreenWidthDp(mContext) - 30f;
                ad = new NativeAdRenderer(mContext, screenWidth);
                mExpressAD = ad;
                mExpressAD.setScene(mFrom);
                mExpressAD.setAdListener(mListner);
                mExpressAD.show(mContainer);

                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
                if (mContainer != null) {
                    mExpressAD.resume();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Afterwards getType returns -1, and fill, show and setDownloadListener skip the ad.
     */
    public void destory() {
        if (mExpressAD != null) {
            mExpressAD.pause();
        }
        mExpressAD = null;
    }

    /**
     * Returns the controller's state, or -1 when there is no controller.
     */
    public int getType() {
        if (mExpressAD != null) {
            return mExpressAD.getAdState();
        }
        return -1;
    }

    /**
     * When placement "8" is disabled, the caller gets onError and the container is not stored.
     * Otherwise the container is kept for show and for channel changes, then cleared, and the
     * current controller is shown in it.
     */
    public void fill(ViewGroup container) {
        if (!ADManager.getInstance(mContext).isPlaceEnabled("8")) {
            if (mAdCallback != null) {
                mAdCallback.onError();
            }
            return;
        }
        mContainer = container;
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        if (mExpressAD != null) {
            mExpressAD.setAdListener(mListner);
            mExpressAD.show(mContainer);
        }
    }

    /**
     * Needs fill to have set mContainer, and its layout params must be LinearLayout's because they
     * are cast. Ad type 0 gets a fixed height of 185 dp converted to pixels; other types wrap
     * their content.
     */
    public void show() {
        if (!ADManager.getInstance(mContext).isPlaceEnabled("8")) {
            if (mAdCallback != null) {
                mAdCallback.onError();
            }
            return;
        }
        if (mExpressAD != null) {
            mExpressAD.setAdListener(mListner);
            LinearLayout.LayoutParams layoutP = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
            layoutP.height = mExpressAD.getAdType() == 0 ? DisplayUtil.dpToPx(mContext, 185) : LinearLayout.LayoutParams.WRAP_CONTENT;
            mContainer.setLayoutParams(layoutP);
            mExpressAD.resume();
        }
    }

    public void setAdListener(NXADListener listener) {
        mAdCallback = listener;
    }

    /**
     * Applies only to the current controller; a controller created later by changeADType does not
     * get it.
     */
    public void setDownloadListener(NXADDownloadListener listener) {
        if (mExpressAD != null) {
            mExpressAD.setDownloadListener(listener);
        }
    }


}
