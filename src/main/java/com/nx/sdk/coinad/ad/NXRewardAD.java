/*
 * Loads and shows a rewarded video through one controller chosen for ad place "6". It relays the
 * controller's events, including reward and video callbacks, to the caller's NXRewardADListener.
 * The channel is fixed at construction. fill() builds the controller and starts loading, and
 * show() checks that the place is enabled and displays it. A show() that comes before the load
 * finishes is remembered in mShow and played from onLoadSuccess. A failure here switches to no
 * other channel; it is only reported.
 */
package com.nx.sdk.coinad.ad;

import app.ad.channel.RewardVideoAd2;
import ad.adapter.RewardVideoAdLoader;
import app.ad.lib.core.ads.RewardVideoAd;
import ad.bridge.RewardAd;
import app.util.AdLog;
import app.view.RewardAdController;

import android.app.Activity;
import android.content.Context;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXRewardADListener;
import com.nx.sdk.coinad.manager.ADManager;

/**
 * 激励视频
 */
public class NXRewardAD
{
	public static final String TAG = NXRewardAD.class.getSimpleName();

	public RewardAdController 			mRewardAD;
	public Activity            		mActivity;
	public Context             		mContext;
	public NXRewardADListener  		mAdCallback;
	public String 						mUserid = "";
	public boolean 					mShow = false;
	public int                         mChannel = 0;
	public boolean 					mCached = false;
	public NXRewardAD(Context context, String userId) {
		// Only the application context is kept, so controllers are built with it rather than with
		// the caller's Activity.
		mContext = context.getApplicationContext();
		mUserid = userId;
		// The channel for place "6" is read once here. Values 0 to 3 pick a controller in
		// initAD(), and anything else makes fill() report onError.
		mChannel = ADManager.getInstance(mContext).getFirstADChannel("6");
	}
	
	/**
	 * 初始化广告
	 */
	private void initAD() {
		// mChannel never changes, so each fill() builds a fresh controller of the same type and
		// replaces any earlier one without calling pause() on it.
		switch (mChannel) {
			case 0:
				mRewardAD = new RewardAd(mContext,mUserid);
				break;
			case 1:
				mRewardAD = new RewardVideoAd(mContext);
				break;
			case 2:
				mRewardAD = new RewardVideoAdLoader(mContext);
				break;
			case 3:
				mRewardAD = new RewardVideoAd2(mContext);
				break;
			default:
				mRewardAD = null;
				if(mAdCallback != null) {
					mAdCallback.onError();
				}
				return;
		}
		mRewardAD.setRewardListener(mListner);
		mRewardAD.load();
	}
	
	/**
	 * 填充激励视频广告
	 */
	public void fill() {
		initAD();
	}
	
	/**
	 * 显示激励视频
	 */
	public void show(Activity activity) {
		if(!ADManager.getInstance(mContext).isPlaceEnabled("6")) {
			if (mAdCallback != null) {
				mAdCallback.onError();
			}
			return;
		}
		mActivity = activity;
		mShow = true;
		// Example: show() before fill() finds no controller and leaves mShow true, so the later
		// load success plays the video. show() after a completed load calls show on the controller
		// directly.
		if (mRewardAD != null) {
			mRewardAD.show(activity);
		}
	}
	
	/**
	 * 广告是否已缓存
	 */
	public boolean cached() {
		// While a controller exists, the answer comes from isReady(). mCached only applies
		// before fill() or after destory(); it is set on load success and never cleared.
		if(mRewardAD != null) {
			return mRewardAD.isReady();
		}
		return mCached;
	}
	
	/**
	 * 设置广告监听
	 */
	public void setAdListener(NXRewardADListener listener) {
		mAdCallback = listener;
	}
	
	/**
	 * 设置广告下载监听
	 */
	public void setDownloadListener(NXADDownloadListener listener) {
		// mRewardAD is null before fill() and after destory().
		if (mRewardAD != null) {
			mRewardAD.setDownloadListener(listener);
		}
	}
	
	/**
	 * 销毁广告
	 */
	public void destory() {
		if (mRewardAD != null) {
			mRewardAD.pause();
		}
		mRewardAD = null;
		mActivity = null;
	}
	
	public int getType() {
		if(mRewardAD != null) {
			return mRewardAD.getAdState();
		}
		return -1;
	}
	public NXRewardADListener mListner = new NXRewardADListener() {

		@Override
		public void onLoadSuccess() {
			if (mAdCallback != null) {
				mAdCallback.onLoadSuccess();
			}
			mCached = true;
			AdLog.logDebug(TAG, "==============LOAD REWARD SUCCESS");
			// A show() requested before the load is played once, not again on a later load.
			if(mShow && mActivity != null) {
				mShow = false;
				mRewardAD.show(mActivity);
			}
		}

		@Override
		public void onAdShow() {
			if (mAdCallback != null) {
				mAdCallback.onAdShow();
			}
		}

		@Override
		public void onAdClosed() {
			if (mAdCallback != null) {
				mAdCallback.onAdClosed();
			}
		}

		@Override
		public void onAdClicked() {
			if (mAdCallback != null) {
				mAdCallback.onAdClicked();
			}
		}

		@Override
		public void onError() {
			if (mAdCallback != null) {
				mAdCallback.onError();
			}
		}

		// Load failures and video errors are both routed through onError, so the caller sees only
		// onError for them.
		@Override
		public void onLoadFail() {
			onError();
		}

		@Override
		public void onReward() {
			if (mAdCallback != null) {
				mAdCallback.onReward();
			}
		}

		@Override
		public void onVideoError() {
			onError();
		}

		@Override
		public void onVideoComplele() {
			if (mAdCallback != null) {
				mAdCallback.onVideoComplele();
			}
		}

		@Override
		public void onVideoSkip() {
			if (mAdCallback != null) {
				mAdCallback.onVideoSkip();
			}
		}

		@Override
		public void onVideoBarClicked() {
			if (mAdCallback != null) {
				mAdCallback.onVideoBarClicked();
			}
		}
	};

}
