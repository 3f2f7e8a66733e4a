/*
 * Shows a launch ad chosen by the intent extras "channel" and "type", keeping the first ad
 * position id from ADManager for that pair and the channel's app id for reports. Type 7 builds a
 * splash controller that is shown into the container on resume. Other types build a full-screen
 * video holder that is loaded and shown at once. Both listeners report show and click, and close
 * the screen on close, skip, timeout, error or failed load. Back is ignored, and a resume after
 * onStop finishes instead of showing again.
 */
package com.nx.sdk.coinad.activity;

import ad.bridge.FullScreenVideoAdHolder;
import ad.bridge.SplashAd;
import app.ad.channel.FullScreenVideoAd;
import app.ads.TextSplashAd;
import app.util.AdLog;
import app.util.DisplayUtil;
import app.util.MiscUtil;
import app.view.SplashAdController;
import app.view.VideoAdController;
import com.nx.sdk.coinad.R;
import com.nx.sdk.coinad.report.ReportHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.nx.sdk.coinad.listener.NXSplashADListener;
import com.nx.sdk.coinad.listener.NXVideoADListener;
import com.nx.sdk.coinad.manager.ADManager;

import java.util.List;

public class NXSplashActivity extends FragmentActivity{
    public static final String TAG = NXSplashActivity.class.getSimpleName();
    public ViewGroup adContainer;
    public TextView skipView;
    public VideoAdController adHandler;
    public SplashAdController splashAd;
    /**
     * The field starts at -1, but onCreate reads the extra with default 0, so an intent without
     * "channel" is treated as channel 0.
     */
    public int channel = -1;
    public int adType = 7;
    public String appId;
    public String posId;
    public boolean adShown;
    public boolean stopped;


    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        MiscUtil.setTaskIcon(this);
        setContentView(R.layout.nx_splash_activity);
        skipView = findViewById(R.id.splash_skip);
        adContainer = findViewById(R.id.splash_container);

        Intent intent = getIntent();
        channel = intent.getIntExtra("channel", 0);
        adType = intent.getIntExtra("type", 7);
        // With no position id for this channel and type, no ad is built and the finish at the end
        // of the method runs.
        List<String> configs = ADManager.getInstance(getApplicationContext()).getAdID(channel, adType);
        if (null != configs && !configs.isEmpty()) {
            posId = configs.get(0);
            appId = ADManager.getInstance(getApplicationContext()).getAPPID(channel);
            AdLog.logDebug(TAG, "Channel ================" + channel);
            AdLog.logDebug(TAG, "Type ================" + adType);
            // Channel 0 shows a splash for type 7 and a full-screen video for any other type.
            // Channel 1 supports only the splash and channel 3 only video. Any other channel
            // creates nothing and the activity finishes.
            if (channel == 0) {

                if (adType == 7) {
                    int screenWidth = DisplayUtil.getScreenWidthPx(this);
                    // screen height is measured once and cached
                    if (DisplayUtil.screenHeightPx == 0) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                        DisplayUtil.screenHeightPx = metrics.heightPixels;
                    }
                    splashAd = new SplashAd(this, 5000, screenWidth, DisplayUtil.screenHeightPx);
                    splashAd.setSplashListener(splashListener);
                } else {
                    adHandler = new FullScreenVideoAdHolder(this);
                }
            }
            if(channel==1){
                if (adType == 7) {
                    splashAd = new TextSplashAd(this, skipView, 5000);
                    splashAd.setSplashListener(splashListener);
                } else {
                    finish();
                    return;
                }
            }
            if (channel == 3) {
                if (adType == 7) {
                    finish();
                    return;
                } else {
                    adHandler = new FullScreenVideoAd(this);
                }
            }
            // A video is loaded and shown here at once, while a splash waits for onResume. If
            // neither was built, as for channel 2, the screen finishes.
            if(null!=adHandler) {
                adHandler.setVideoListener(videoListener);

                adHandler.load();
                adHandler.show(this);
            } else if (null == splashAd) {
                finish();
            }
            // Returning here keeps the finish below from closing a screen whose ad was just
            // started.
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
    }

    public NXVideoADListener videoListener = new NXVideoADListener() {


        @Override
        public void onAdClicked() {
            ReportHelper.reportMrad(getApplicationContext(), "Click", channel, appId, posId);
        }

        @Override
        public void onAdShow() {
            ReportHelper.reportMrad(getApplicationContext(), "Show", channel, appId, posId);
        }

        @Override
        public void onAdClosed() {
            closeActivity(NXSplashActivity.this);
        }

        @Override
        public void onError() {
            closeActivity(NXSplashActivity.this);
        }

        @Override
        public void onLoadFail() {
            closeActivity(NXSplashActivity.this);
        }

        @Override
        public void onLoadSuccess() {

        }

        @Override
        public void onVideoBarClicked() {

        }

        @Override
        public void onVideoComplele() {

        }

        @Override
        public void onVideoSkip() {
            closeActivity(NXSplashActivity.this);
        }
    };

    public NXSplashADListener splashListener = new NXSplashADListener() {
        @Override
        public void onAdClicked() {
            ReportHelper.reportMrad(getApplicationContext(), "Click", channel, appId, posId);
        }

        @Override
        public void onAdShow() {
            // The skip view is made visible only when the splash reports ad type 1; otherwise it
            // stays as the layout sets it.
            if(splashAd!=null&&splashAd.getAdType()==1){
                skipView.setVisibility(View.VISIBLE);
            }
            adShown=true;
            ReportHelper.reportMrad(getApplicationContext(), "Show", channel, appId, posId);
        }

        @Override
        public void onSplashAdLoad() {

        }

        @Override
        public void onTimeout() {
            closeActivity(NXSplashActivity.this);
        }

        @Override
        public void onAdSkip() {
            closeActivity(NXSplashActivity.this);
        }

        @Override
        public void onAdTimeOver() {
            closeActivity(NXSplashActivity.this);
        }

        @Override
        public void onError() {
            closeActivity(NXSplashActivity.this);
        }

        @Override
        public void onAdClose() {
            closeActivity(NXSplashActivity.this);
        }
    };

    /**
     * All closing callbacks of both listeners go through this method, which only finishes the
     * screen.
     */
    public static void closeActivity(NXSplashActivity activity) {
        activity.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that the screen has left view; the next onResume then finishes rather than show
        // the splash again.
        stopped=true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(stopped){
            finish();
        }else {
            // The first resume after onCreate is where the splash is first shown into the
            // container.
            if (splashAd != null)
                splashAd.show(adContainer);
        }
     }


}
