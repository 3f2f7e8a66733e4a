/*
 * Shows a splash ad in a caller-supplied container through one controller chosen for ad place "7",
 * relaying its events to the caller's NXSplashADListener. The constructor picks the first channel
 * and builds the controller with the skip view, timeout and size. show() checks the controller and
 * the place, then attaches the relay listener mListener and displays. When the controller errors,
 * the relay asks ADManager for the next channel, and changeADType builds a replacement that shows
 * in the container saved by show(). mTimeout is used as the fetch delay for every controller
 * shown.
 */
package com.nx.sdk.coinad.ad;

import ad.adapter.SplashAdLoader;
import app.ad.channel.SplashVideoAd;
import app.ads.TextSplashAd;
import ad.bridge.SplashAd;
import app.view.SplashAdController;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXSplashADListener;
import com.nx.sdk.coinad.manager.ADManager;

/**
 * 开屏广告
 */
public class NXSplashAD
{
	public static final String TAG = "NXSplashAD";

	public SplashAdController 	mSplashAD;
	public Context		 		mContext;
	public Activity 	 		mActivity;
	public ViewGroup	 		mContainer;
	public NXSplashADListener mAdCallback;
	public TextView           mSkipView;
	public int					mTimeout = 3000;
	public int                 mWidth = 0;
	public int                 mHeight = 0;
	
	/**
	 * 开屏广告
	 * @param skip 跳过提示控件
	 * @param timeout 超时时间
	 * @param width  控件宽度
	 * @param height 控件高度
	 */
	public NXSplashAD(Activity activity,TextView skip, int timeout, int width,int height) {
		mContext = activity.getApplicationContext();
		mActivity = activity;
		mSkipView = skip;
		mTimeout = timeout;
		mHeight  = height;
		mWidth   = width;
		int channel = ADManager.getInstance(mContext).getFirstADChannel("7");
		// Channels 0 to 3 are accepted here. Any other value leaves mSplashAD null, which makes
		// show() report onError.
		switch (channel) {
			case 0:
				mSplashAD = new SplashAd(mContext,mTimeout,mWidth,mHeight);
				break;
			case 1:
				mSplashAD = new TextSplashAd(mActivity,mSkipView, mTimeout);
				break;
			case 2:
				mSplashAD = new SplashAdLoader(mActivity);
				break;
			case 3:
				mSplashAD = new SplashVideoAd(mActivity);
				break;
			default:
				if(mAdCallback != null) {
					mAdCallback.onError();
				}
				return;
		}
		mSplashAD.setSplashListener(mAdCallback);
	}

	private void changeADType(int type) {
		int channel = ADManager.getInstance(mContext).getNextADChannel(type,"7");
		// Only channels 0 to 2 can be switched to. Any other value reports onError and keeps the
		// failed controller in mSplashAD.
		switch (channel) {
			case 0:
				mSplashAD = new SplashAd(mContext,mTimeout,mWidth,mHeight);
				break;
			case 1:
				mSplashAD = new TextSplashAd(mActivity,mSkipView, mTimeout);
				break;
			case 2:
				mSplashAD = new SplashAdLoader(mActivity);
				break;
			default:
				if(mAdCallback != null) {
					mAdCallback.onError();
				}
				return;
		}
		// The replacement gets the relay listener, so its own errors can step on to the channel
		// after it.
		mSplashAD.setSplashListener(mListener);
		mSplashAD.setFetchDelay(mTimeout);
		mSplashAD.show(mContainer);
	}

	/**
	 * 设置广告监听
	 */
	public void setADListener(NXSplashADListener listener) {
		mAdCallback = listener;
	}
	
	/**
	 * 设置广告下载监听
	 */
	public void setDownloadListener(NXADDownloadListener listener) {
		
		// No controller exists when the constructor found no channel or after destory().
		if (mSplashAD != null) {
			mSplashAD.setDownloadListener(listener);
		}
		
	}

	/**
	 * 显示开屏广告
	 * @param container 展示容器
	 */
	public void show(ViewGroup container) {
		if(mSplashAD == null) {
			if(mAdCallback != null) {
				mAdCallback.onError();
			}
			return;
		}
		if(!ADManager.getInstance(mContext).isPlaceEnabled("7")) {
			if (mAdCallback != null) {
				mAdCallback.onError();
			}
			return;
		}
		mContainer = container;
		mSplashAD.setFetchDelay(mTimeout);
		// Attaching mListener here replaces whatever listener the constructor attached, so errors
		// pass through the channel fallback before reaching the caller.
		mSplashAD.setSplashListener(mListener);
		mSplashAD.show(container);
	}

	/**
	 * 关闭广告
	 */
	public void destory() {
		if (mSplashAD != null) {
			mSplashAD.pause();
		}
		mSplashAD = null;
	}

	public int getType() {
		if(mSplashAD == null) {
			return -1;
		}
		return mSplashAD.getAdState();
	}

	/**
	 * getChannel reports the controller's ad type, which is the value the channel fallback passes
	 * to ADManager; getType reports its state.
	 */
	public int getChannel() {
		if(mSplashAD == null) {
			return -1;
		}
		return mSplashAD.getAdType();
	}

	public NXSplashADListener mListener = new NXSplashADListener() {
		@Override
		public void onAdClose() {
			if(mAdCallback != null) {
				mAdCallback.onAdClose();
			}
		}

		@Override
		public void onAdShow() {
			if(mAdCallback != null) {
				mAdCallback.onAdShow();
			}
		}

		@Override
		public void onAdSkip() {
			if(mAdCallback != null) {
				mAdCallback.onAdSkip();
			}
		}

		@Override
		public void onAdTimeOver() {
			if(mAdCallback != null) {
				mAdCallback.onAdTimeOver();
			}
		}

		@Override
		public void onSplashAdLoad() {
			if(mAdCallback != null) {
				mAdCallback.onSplashAdLoad();
			}
		}

		@Override
		public void onTimeout() {
			if(mAdCallback != null) {
				mAdCallback.onTimeout();
			}
		}

		@Override
		public void onAdClicked() {
			if(mAdCallback != null) {
				mAdCallback.onAdClicked();
			}
		}

		@Override
		public void onError() {
			// Example: if the current controller's type has a next channel of 2, changeADType
			// builds a SplashAdLoader and shows it in mContainer. With -1 the caller gets onError
			// and the failed controller stays.
			int channel = ADManager.getInstance(mContext).getNextADChannel(mSplashAD.getAdType(), "7");
			if(channel == -1) {
				if(mAdCallback != null) {
					mAdCallback.onError();
				}
				return;
			}
			changeADType(mSplashAD.getAdType());
		}
	};
}
