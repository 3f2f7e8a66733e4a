/*
 * Shows one native express ad inside a caller's ViewGroup through the AdController interface.
 * show(ViewGroup) checks that channel 1 is enabled, clears the container and builds the
 * NativeExpressAD with video options. resume() then asks it to load one ad. When the ad loads,
 * adListener swaps the new view into the container and renders it. Render results, exposure,
 * clicks, closes and no-fill go to the NXADListener, and exposure and clicks are also reported
 * through ReportHelper with the stored scene.
 */
package app.ads;

import app.util.AdLog;
import app.view.AdController;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class ExpressAd implements AdController {

    public static String getTag(){
        return "ExpressAd";
    }
    public Context appContext;
    public ADManager adManager;
    public String appId = "";
    public String posId;
    public String scene = "";
    public ViewGroup container;
    public NXADListener listener;
    public NativeExpressAD expressAd;
    public NativeExpressADView adView;
    /**
     * Stays -1 until the first ad loads; getCacheTime returns this value.
     */
    public long loadTime = -1;
    public ExpressAd(Context context, String posId){
        appContext = context;
        this.posId = posId;
        adManager = ADManager.getInstance(appContext);
        // The app id is read once here, so later config changes reach only new instances.
        appId = adManager.getAPPID(1);
    }

    @Override
    public void show(ViewGroup adContainer) {
        // When the channel is off, the caller gets onError and the container is left untouched.
        if (!adManager.isChannelEnabled(1)){
            if (listener != null){
                listener.onError();
            }
            return;
        }
        this.container = adContainer;
        if (container != null){
            container.removeAllViews();
        }
        // The ad fills the container width, and its height follows the creative.
        expressAd = new NativeExpressAD(appContext, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), appId, posId, adListener);
        VideoOption.Builder builder = new VideoOption.Builder();
        // Video starts on its own and muted in the container, but plays with sound on the detail
        // page.
        builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
        builder.setAutoPlayMuted(true);
        builder.setDetailPageMuted(false);
        VideoOption video = builder.build();
        expressAd.setVideoOption(video);
        expressAd.setVideoPlayPolicy(VideoOption.VideoPlayPolicy.AUTO);

    }

    @Override
    public void show(ViewGroup adContainer, boolean animated) {
        // Only records the container; no ad is built and animated is not read.
        this.container = adContainer;
    }

    @Override
    public void setAdListener(NXADListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {

    }

    @Override
    public void pause() {
        // The destroyed view stays in adView until a new ad replaces it.
        if (adView != null){
            adView.destroy();
        }

    }

    @Override
    public void resume() {
        // Same channel check as show, so a channel turned off between show and resume still
        // reports onError.
        if (!adManager.isChannelEnabled(1)){
            if (listener != null){
                listener.onError();
            }
            return;
        }
        // expressAd is created only in show(ViewGroup), so that call must come before resume.
        expressAd.loadAD(1);
    }
    @Override
    public int getAdType(){
        return 1;
    }

    @Override
    public long getCacheTime() {
        return loadTime;
    }

    @Override
    public int getAdState() {
        return 119;
    }

    @Override
    public void display(boolean animated) {

    }

    @Override
    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Joins title, description and pattern type into one string, and adds video state, duration
     * and position when the pattern type is 2. Returns null when the view has no bound data.
     */
    public final String describeAd(NativeExpressADView ad){
        AdData adData = ad.getBoundData();
        if (adData != null) {
            StringBuilder infoSb = new StringBuilder();
            infoSb.append("title:").append(adData.getTitle()).append(",");
            infoSb.append("desc:").append(adData.getDesc()).append(",");
            infoSb.append("patternType:").append(adData.getAdPatternType());
            if (adData.getAdPatternType() == 2){
                infoSb.append(", ").append("video info: ");
                AdData.VideoPlayer videoPlayer = adData.getProperty(AdData.VideoPlayer.class);
                infoSb.append(videoPlayer != null ? "{state:"+videoPlayer.getVideoState() + ",duration:" + videoPlayer.getDuration() + ",position:" + videoPlayer.getCurrentPosition() + "}": null);
            }
            // eCPM figures are logged for every ad with bound data, not only video ones.
            AdLog.logDebug(getTag(), "eCPM = " + adData.getECPM() + " , eCPMLevel = " + adData.getECPMLevel() + " , videoDuration = " + adData.getVideoDuration());
            return infoSb.toString();
        }
        return null;
    }

    public NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            AdLog.logDebug(getTag(), "AD LOADED");
            // The old view is destroyed before it is replaced, so only one rendered view is held
            // at a time.
            if (adView != null) {

                adView.destroy();
            }
            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
            }
            // Only the first view in the list is used.
            adView = list.get(0);
            loadTime = System.currentTimeMillis();
            AdLog.logDebug(getTag(), "AD LOADED, Video info: " + describeAd(adView));
            if (container != null) {
                // Android throws when a view that already has a parent is added again, so any old
                // parent gives it up first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
                // Rendering ends in onRenderSuccess or onRenderFail, and only then is the listener
                // told the load result.
                adView.render();
            }
        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            AdLog.logError(getTag(), "Render Success");
            if (listener != null) {
                listener.onLoadSuccess();
            }
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
            AdLog.logError(getTag(), "Render Fail");
            if (listener != null) {
                listener.onLoadFail();
            }
        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            // scene is whatever setScene last stored, "" by default.
            ReportHelper.reportAdShow(appContext, scene, getAdType(), getAdState());
            if (listener != null) {
                listener.onAdShow();

            }
        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {

            ReportHelper.reportAdClick(appContext, scene, getAdType(), getAdState());
            if (listener != null) {
                listener.onAdClicked();

            }
        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {

            if (listener != null) {
                listener.onAdClosed();
            }
            // The container is hidden after a close, until the next loaded ad is added to it.
            if (container != null && container.getChildCount() > 0){
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

        }

        // A no-fill is reported as onError rather than onLoadFail, which is kept for render
        // failures.
        @Override
        public void onNoAD(AdError adError) {
            if (listener != null) {
                listener.onError();
            }
        }


    };


}
