/*
 * Wraps one interstitial controller chosen by channel for ad place "4" and relays its events to
 * the caller's NXADListener. The constructor picks the first channel. fill() preloads and show()
 * displays; each first checks that the place is enabled and attaches the relay listener mListner.
 * When the controller fails to load or errors, the relay asks ADManager for the next channel,
 * builds a new controller, and loads and shows it at once. mActivity and mIsShow are shared
 * between the public calls and the relay.
 */
package com.nx.sdk.coinad.ad;

import ad.bridge.InteractionExpressAdHolder;
import app.ads.InterstitialAd;
import ad.adapter.InterstitialAdLoader;
import app.util.AdLog;
import app.view.FullAdController;

import android.app.Activity;
import android.content.Context;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.manager.ADManager;

/**
 * 插屏广告
 */
public class NXInterstitialNativeAD
{
	
	public static final String TAG = NXInterstitialNativeAD.class.getSimpleName();
	public Context 	mContext;
	public FullAdController 	mInterstitialAD;
	public NXADListener mAdCallback;
	public Activity 	mActivity;
	public boolean 	mIsShow = false;
	
	public NXInterstitialNativeAD(Context context) {
		mContext = context;
		int channel = ADManager.getInstance(mContext).getFirstADChannel("4");
		// Channels 0 to 2 select a controller. Any other value, such as -1, falls back to the same
		// controller as channel 0, so mInterstitialAD is never null after construction.
		switch (channel) {
			case 0:
				mInterstitialAD = new InteractionExpressAdHolder(mContext);
				break;
			case 1:
				mInterstitialAD = new InterstitialAd(mContext);
				break;
			case 2:
				mInterstitialAD = new InterstitialAdLoader(mContext);
				break;
			default:
				mInterstitialAD = new InteractionExpressAdHolder(mContext);
				break;
		}
	}
	
	public NXADListener mListner = new NXADListener() {
		@Override
		public void onADReady() {
		}
		
		@Override
		public void onLoadSuccess() {
			if(mAdCallback != null) {
				mAdCallback.onLoadSuccess();
			}
			// mIsShow is set only by show() and is never cleared, so after fill() alone a
			// successful load is reported but not displayed.
			if(mIsShow) {
				mInterstitialAD.show(mActivity);
			}
		}
		
		@Override
		public void onAdShow() {
			if(mAdCallback != null) {
				mAdCallback.onAdShow();
			}
		}
		
		@Override
		public void onAdClosed() {
			if(mAdCallback != null) {
				mAdCallback.onAdClosed();
			}
		}
		
		@Override
		public void onAdClicked() {
			if(mAdCallback != null) {
				mAdCallback.onAdClicked();
			}
		}
		
		@Override
		public void onLoadFail() {
			int channel = ADManager.getInstance(mContext).getNextADChannel(mInterstitialAD.getAdType(),"4");
			// With no next channel the caller hears onLoadFail and onError here. changeADType
			// below still runs and handles the -1 case itself by reporting onError.
			if(channel == -1) {
				if (mAdCallback != null) {
					mAdCallback.onLoadFail();
					mAdCallback.onError();
				}
			}
			AdLog.logError(TAG,"AD TYPE " + mInterstitialAD.getAdState() + ", Change AD TYPE");
			changeADType(mInterstitialAD.getAdType());
		}
		
		@Override
		public void onError() {
			int channel = ADManager.getInstance(mContext).getNextADChannel(mInterstitialAD.getAdType(),"4");
			if(channel == -1) {
				if (mAdCallback != null) {
					mAdCallback.onError();
				}
			}
			AdLog.logError(TAG,"AD TYPE " + mInterstitialAD.getAdState() + ", Change AD TYPE");
			changeADType(mInterstitialAD.getAdType());
		}
	};
	
	private void changeADType(int type) {
		int channel = ADManager.getInstance(mContext).getNextADChannel(type,"4");
		switch (channel) {
			case 0:
				mInterstitialAD = new InteractionExpressAdHolder(mContext);
				break;
			case 1:
				mInterstitialAD = new InterstitialAd(mContext);
				break;
			case 2:
				mInterstitialAD = new InterstitialAdLoader(mContext);
				break;
			default:
				if(mAdCallback != null) {
					mAdCallback.onError();
				}
				return;
		}
		// The replacement reports straight to the caller's listener rather than mListner. Its own
		// failures therefore trigger no further switch until show() or fill() attaches mListner
		// again.
		mInterstitialAD.setAdListener(mAdCallback);
		mInterstitialAD.load(mActivity);
		mInterstitialAD.show(mActivity);
	}
	
	/**
	 * 设置广告监听
	 */
	public void setAdListener(NXADListener listener) {
		mAdCallback = listener;
	}
	
	/**
	 * 设置广告下载监听
	 */
	public void setDownloadListener(NXADDownloadListener listener) {
		
		mInterstitialAD.setDownloadListener(listener);
	}

	/**
	 * 展示全面广告
	 */
	public void show(Activity activity) {
		if(!ADManager.getInstance(mContext).isPlaceEnabled("4")) {
			if (mAdCallback != null) {
				mAdCallback.onError();
			}
			return;
		}
		mIsShow = true;
		mActivity = activity;
		mInterstitialAD.setAdListener(mListner);
		mInterstitialAD.show(mActivity);
	}
	
	public int getType() {
		if(mInterstitialAD != null) {
			return mInterstitialAD.getAdState();
		}
		return -1;
	}

	/**
	 * 拉取全面广告
	 */
	public void fill(Activity activity) {
		if(!ADManager.getInstance(mContext).isPlaceEnabled("4")) {
			if (mAdCallback != null) {
				mAdCallback.onError();
			}
			return;
		}
		mActivity = activity;
		mInterstitialAD.setAdListener(mListner);
		mInterstitialAD.load(mActivity);
	}
	
	/**
	 * 销毁广告
	 */
	public void destory() {
		// After this the controller is null. getType returns -1, while show, fill and
		// setDownloadListener dereference it and must not be called.
		mInterstitialAD.pause();
		mInterstitialAD = null;
		mActivity = null;
	}
}
