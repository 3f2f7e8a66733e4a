/*
 * Wraps the ad SDK's full-screen video ad for channel 0, ad state 5. The constructor builds one
 * request slot, load() fetches an ad, and show() plays it on a given Activity. If show() comes
 * before the load callback, it records the Activity and sets showPending, and the load callback
 * plays the ad as soon as it arrives. Load results and playback events go to the video listener
 * and download events to the download listener. Both fields are read when each event fires, so
 * they may be set after load(). show() and load() first check that channel 0 is enabled; if it is
 * not, they send load fail and error and stop.
 */
package ad.bridge;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.nx.sdk.coinad.activity.ActivityMonitor;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXVideoADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;

import app.account.TTAdManagerHolder;
import com.ixdazo.app.booster.task.TaskExecutor;
import app.touch.TouchUtil;
import app.util.AdLog;
import app.view.VideoAdController;

/**
 * 网盟，全屏视频广告代理
 */
public class FullScreenVideoAdHolder implements VideoAdController {

    /**
     * Null until a load succeeds and again after pause(); show() chooses between playing and
     * deferring based on this.
     */
    public TTFullScreenVideoAd fullScreenAd;
    public AdSlot adSlot;
    /**
     * show() sets showPending before the ad has loaded; the load callback checks and clears it.
     * fullScreenReady is set once the SDK reports the video cached.
     */
    public boolean showPending = false, fullScreenReady;
    /**
     * Application context, so this field does not hold on to a caller's Activity.
     */
    public Context context;
    /**
     * Activity from the latest show(); the load callback plays a pending ad on it.
     */
    public Activity activity;
    public NXADDownloadListener downloadListener;
    public NXVideoADListener videoListener;
    public TTAdNative adNative;
    public String adId, appId;
    public ADManager adManager;

    /**
     * create a video ad instance
     *
     * @param context application Context
     */
    public FullScreenVideoAdHolder(Context context) {
        this.context = context.getApplicationContext();
        adManager       = ADManager.getInstance(context);
        // Takes the first id for channel 0, type 5; the list must be non-empty, or get(0) throws.
        adId            = adManager.getAdID(0, 5).get(0);
        appId           = adManager.getAPPID(0);
        // The slot is built once, and every load() request reuses it: vertical orientation with
        // deep links allowed.
        adSlot          = new AdSlot.Builder()
                            .setCodeId(adId)
                            .setSupportDeepLink(true)
                            .setOrientation(TTAdConstant.VERTICAL)
                            .build();
        adNative        = TTAdManagerHolder.getAdManager().createAdNative(this.context);
    }

    public static String getTag() {
        return "FullScreenVideoAdHolder";
    }

    @Override
    public int getAdState(){
        // Fixed at 5, the same type used for the id lookup and the request reports.
        return 5;
    }

    /**
     * 显示全屏视频
     * @param activityContext Activity Context
     */
    @Override
    public void show(Activity activityContext) {
        // With channel 0 disabled, the video listener gets load fail and error, and the Activity
        // is not recorded.
        if(!ADManager.getInstance(context).isChannelEnabled(0)){
            if (videoListener != null) {
                videoListener.onLoadFail();
                videoListener.onError();
            }
            return;
        }
        activity = activityContext;
        // A loaded ad plays at once. No load is started here, so the deferred case only plays if
        // load() is called and succeeds.
        if (fullScreenAd != null)
            fullScreenAd.showFullScreenVideoAd(activity);
        else {
            //广告尚未加载完成，加载成功后再显示
            showPending = true;
            AdLog.logDebug(getTag(), "FullScreenAD is not ready");
        }
    }

    /**
     * 设置下载监听
     * @param downloadListener 监听实现
     */
    @Override
    public void setDownloadListener(NXADDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * 设置广告监听器
     * @param videoListener 监听器
     */
    @Override
    public void setVideoListener(NXVideoADListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * 丢弃已加载的广告
     */
    @Override
    public void pause() {
        // Only the loaded ad is dropped; listeners stay set. Showing again needs another load().
        if (fullScreenAd != null)
            fullScreenAd = null;
    }

    /**
     * 始终返回 0
     */
    @Override
    public int getChannel() {
        return 0;
    }

    /**
     * 加载全屏视频广告
     */
    @Override
    public void load() {
        if(!ADManager.getInstance(context).isChannelEnabled(0)){
            if (videoListener != null) {
                videoListener.onLoadFail();
                videoListener.onError();
            }
            return;
        }
        // Each call issues a new request with the same slot; a later result replaces fullScreenAd.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.logDebug(getTag(), "load error : " + code + ", " + message);
                if (videoListener != null) {
                    videoListener.onLoadFail();
                    videoListener.onError();
                }
                // Only the SDK error path sends a failed-request report; the disabled-channel path
                // above sends none.
                ReportHelper.reportRequestFailed(context,0,5);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                fullScreenAd = ad;
                // Listeners are attached to each newly loaded ad object, because each successful
                // load brings a new one.
                fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (videoListener != null)
                            videoListener.onAdShow();
                        // Only the show event is reported here; bar clicks, close, completion and
                        // skip go only to the listener.
                        ReportHelper.reportMrad(context, "Show", 0,appId, adId);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (videoListener != null)
                            videoListener.onVideoBarClicked();
                    }

                    @Override
                    public void onAdClose() {
                        if (videoListener != null)
                            videoListener.onAdClosed();
                    }

                    @Override
                    public void onVideoComplete() {
                        if (videoListener != null)
                            videoListener.onVideoComplele();
                    }

                    @Override
                    public void onSkippedVideo() {
                        if (videoListener != null)
                            videoListener.onVideoSkip();
                    }
                });

                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onDownloadActive(long totalBytes, long progress, String fileName, String appName) {
                        if (downloadListener != null)
                            downloadListener.onDownloadStart(totalBytes,progress,fileName,appName);
                        // When an Activity is current and TouchUtil.flag is set, that Activity is
                        // finished 500 ms later and the flag is cleared, so this happens once per
                        // setting of the flag however many active-download events follow.
                        if (ActivityMonitor.getInstance().getCurrentActivity() != null
                                && TouchUtil.flag) {
                            TaskExecutor.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Looked up again when the task runs, so it finishes whatever
                                    // Activity is current then, which may differ from the one
                                    // checked above.
                                    Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.finish();
                                    }
                                }
                            }, 500);
                            TouchUtil.flag = false;
                        }
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long progress, String fileName, String appName) {
                        if (downloadListener != null)
                            downloadListener.onDownloadFailed(totalBytes,progress,fileName,appName);
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long progress, String fileName, String appName) {
                        if (downloadListener != null)
                            downloadListener.onDownloadPaused(totalBytes,progress,fileName,appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (downloadListener != null)
                            downloadListener.onDownloadFinished(totalBytes,fileName,appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        if (downloadListener != null)
                            downloadListener.onInstalled(fileName,appName);
                    }

                    @Override
                    public void onIdle() {
                        if (downloadListener != null)
                            downloadListener.onIdle();
                    }
                });
                // onLoadSuccess is sent before a pending show plays the ad.
                if (videoListener != null)
                    videoListener.onLoadSuccess();
                //之前已请求显示，则加载成功后立即显示
                if (showPending) {
                    // Cleared first, so a later load does not play again unless show() marks it
                    // pending again.
                    showPending = false;
                    fullScreenAd.showFullScreenVideoAd(activity);
                }
                // The success report follows the listener call and any pending play.
                ReportHelper.reportRequestSuccess(context,0,5);
            }

            @Override
            public void onFullScreenVideoCached() {
                // pause() and later loads leave this set.
                fullScreenReady = true;
            }
        });
    }
}
