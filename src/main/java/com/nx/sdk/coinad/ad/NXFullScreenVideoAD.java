/*
 * Drives one full-screen video through the channel chain of place "5". fill checks the place and
 * starts initAD, which builds one VideoAdController and loads it with mListener as its listener.
 * mListener passes the ad's events on to the caller's listener, marks the load done, and on
 * onError starts the next channel. show() may come before or after the load: mShow and mActivity
 * hold the request until onLoadSuccess. Set the listener before fill, since noAD reports only to a
 * listener that is already set.
 */
package com.nx.sdk.coinad.ad;

import ad.bridge.FullScreenVideoAdHolder;
import app.ad.channel.FullScreenVideoAd;
import app.util.AdLog;
import app.view.VideoAdController;

import android.app.Activity;
import android.content.Context;

import com.nx.sdk.coinad.listener.NXVideoADListener;
import com.nx.sdk.coinad.manager.ADManager;

import java.util.List;

/**
 * 全屏视频，place "5": channel 0 is FullScreenVideoAdHolder, 3 is FullScreenVideoAd. When a
 * channel has no ad the next one of the place is loaded; after the last one the caller gets
 * onLoadFail and onError.
 */
public class NXFullScreenVideoAD {

	public static final String TAG = NXFullScreenVideoAD.class.getSimpleName();

	public VideoAdController mVideoAD;
	public Context mContext;
	public Activity mActivity;
	public NXVideoADListener mAdCallback;
	public String mFrom;
	/**
	 * Set by show(); onLoadSuccess clears it once it has shown the pending request.
	 */
	public boolean mShow = false;
	/**
	 * True only between onLoadSuccess and the next controller that initAD builds.
	 */
	public boolean mLoaded = false;

	public NXFullScreenVideoAD(Context context, String from) {
		mContext = context.getApplicationContext();
		mFrom = from;
	}

	/**
	 * 填充全屏视频广告
	 */
	public void fill() {
		// A place with no channel order never builds a controller, and the caller gets onLoadFail
		// and onError at once.
		if (!ADManager.getInstance(mContext).isPlaceEnabled("5")) {
			noAD();
			return;
		}
		initAD(ADManager.getInstance(mContext).getFirstADChannel("5"));
	}

	/**
	 * Builds and loads the controller of a channel; a channel without one moves on to the next.
	 */
	private void initAD(int channel) {
		while (channel != -1) {
			// Cleared on each turn, so a channel that builds nothing leaves null and the loop
			// moves on.
			mVideoAD = null;
			if (channel == 0) {
				// FullScreenVideoAdHolder needs an id for channel 0, type 5
				List<String> ids = ADManager.getInstance(mContext).getAdID(0, 5);
				// Channel 0 with no configured id is skipped. With order [0, 3] and nothing under
				// "adids"/"0"/"5", the loop goes on to channel 3 and loads FullScreenVideoAd.
				if (ids != null && !ids.isEmpty()) {
					mVideoAD = new FullScreenVideoAdHolder(mContext);
				}
			} else if (channel == 3) {
				// Any channel other than 0 and 3 builds nothing and is passed over.
				mVideoAD = new FullScreenVideoAd(mContext);
			}
			if (mVideoAD != null) {
				// Reset for the new load, so show() waits instead of showing a controller that is
				// still loading.
				mLoaded = false;
				mVideoAD.setVideoListener(mListener);
				mVideoAD.load();
				return;
			}
			channel = ADManager.getInstance(mContext).getNextADChannel(channel, "5");
		}
		// Reached when the chain ends at -1 without a controller being built.
		noAD();
	}

	private void noAD() {
		// With no controller, a later show() only stores its request.
		mVideoAD = null;
		if (mAdCallback != null) {
			mAdCallback.onLoadFail();
			mAdCallback.onError();
		}
	}

	/**
	 * 显示全屏视频. Before the load has finished the show waits for it.
	 */
	public void show(Activity activity) {
		mActivity = activity;
		mShow = true;
		// If the ad has not loaded yet, mShow stays set and onLoadSuccess shows the ad with the
		// stored activity.
		if (mVideoAD != null && mLoaded) {
			mVideoAD.show(activity);
		}
	}

	public void setAdListener(NXVideoADListener listener) {
		mAdCallback = listener;
	}

	/**
	 * Handed to every controller that initAD builds. It holds the fallback, so the caller never
	 * sees a single channel's failure, only success or the final onLoadFail and onError.
	 */
	public NXVideoADListener mListener = new NXVideoADListener() {
		@Override
		public void onLoadSuccess() {
			mLoaded = true;
			// read before the caller hears of the load, since it may call show() itself
			boolean pending = mShow && mActivity != null;
			if (mAdCallback != null) {
				mAdCallback.onLoadSuccess();
			}
			if (pending) {
				mShow = false;
				// mVideoAD is the controller that just loaded, since initAD returns as soon as it
				// starts one.
				mVideoAD.show(mActivity);
			}
		}

		@Override
		public void onLoadFail() {
			// every failure is followed by onError, which moves on
		}

		@Override
		public void onError() {
			AdLog.logError(TAG, "AD CHANNEL " + mVideoAD.getChannel() + " FAILED");
			// For example, with order [3, 0], channel 3 fails, so channel 0 loads. If that fails
			// too, getNextADChannel gives -1 and initAD calls noAD.
			initAD(ADManager.getInstance(mContext).getNextADChannel(mVideoAD.getChannel(), "5"));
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
