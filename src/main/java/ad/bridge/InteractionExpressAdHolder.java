/*
 * Wraps the ad SDK's interstitial express ad for channel 0, ad state 4. load() requests one ad,
 * attaches download and interaction listeners, and renders it. The rendered ad is shown on the
 * Activity passed to show(). If show() finds no ad, it sets showPending and starts a load, and
 * render success then shows the ad. Listener fields are read when events arrive. Once an ad
 * exists, pause() destroys it and drops the listeners, so they must be set again before the next
 * show().
 */
package ad.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;

import app.account.TTAdManagerHolder;
import app.util.AdLog;
import app.view.FullAdController;

import java.util.List;

/**
 * 网盟， 插屏广告实现
 */
public class InteractionExpressAdHolder implements FullAdController {
    /**
     * Set by show() when no ad exists; render success clears it and shows the ad.
     */
    public boolean showPending = false;
    public Context context;
    public TTNativeExpressAd interactionAd;
    public NXADListener listener;
    public AdSlot adSlot;
    public String adId,appId;
    public ADManager adManager;
    public TTAdNative adNative;
    public NXADDownloadListener downloadListener;
    public Activity activity;

    /**
     * create an interaction ad instance
     * @param context context
     */
    public InteractionExpressAdHolder(Context context) {
        // Kept as given, not converted to the application context, so an Activity passed here
        // stays referenced.
        this.context = context;
        adNative = TTAdManagerHolder.getAdManager().createAdNative(this.context);
        adManager= ADManager.getInstance(this.context);
        List <String> ids = adManager.getAdID(0,4);
        if(ids == null || ids.isEmpty()){
            // With no ids the constructor returns early, and adId, appId and adSlot stay null.
            if(listener != null){
                listener.onError();
            }
            return;
        }else{
            adId =ids.get(0);
            appId=ADManager.getInstance(context).getAPPID(0);
        }
        // Built once and reused by every load(), asking for a single ad.
        adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)//支持深层link
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 0)
                .build();
    }

    public static String getTag() {
        return "InteractionExpressAdHolder";
    }
    @Override
    public int getAdState(){
        return 4;
    }

    @Override
    public void load(Context activityContext) {
        if (!ADManager.getInstance(context).isChannelEnabled(0)) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        // The ad is only rendered in this callback; showing waits for show() or a pending flag.
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.logDebug(getTag(), "load error : " + code + ", " + message);
                if (listener != null) {
                    listener.onLoadFail();
                    listener.onError();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result returns without any callback, so the listener hears neither
                // success nor failure.
                if (list == null || list.size() == 0) {
                    return;
                }
                interactionAd = list.get(0);
                // Download callbacks are bound only when a download listener is already set at
                // load time and the ad is a download type; a listener set later does not reach
                // this ad.
                if (downloadListener != null && interactionAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    bindDownloadListener(interactionAd,downloadListener);
                }
                interactionAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdLog.logDebug(getTag(), "Ad Click Type: "+type);
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                        // Clicks and shows are reported with the channel-0 app id and the ad id;
                        // render failures and dismissals are not reported.
                        ReportHelper.reportMrad(context,"Click", 0,appId, adId);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdLog.logDebug(getTag(), "Ad Show Success Type: "+type);
                        if (listener != null) {
                            listener.onAdShow();
                        }
                        ReportHelper.reportMrad(context,"Show", 0,appId, adId);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        AdLog.logError(getTag(), "AD LOAD FAIL MSG: " + msg + "  TYPE: 4");
                        if (listener != null) {
                            listener.onLoadFail();
                            listener.onError();
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        AdLog.logDebug(getTag(), "Ad Render Success Width: "+width+" dp, Height: "+height+" dp");
                        if (listener != null) {
                            listener.onLoadSuccess();
                        }
                        // A show() that came before the ad existed is served here, on the Activity
                        // it recorded.
                        if(showPending){
                            showPending = false;
                            interactionAd.showInteractionExpressAd(activity);
                        }
                    }

                    @Override
                    public void onAdDismiss() {
                        AdLog.logDebug(getTag(), "Ad Dissmiss");
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                });
                // Rendering ends in onRenderSuccess or onRenderFail above.
                interactionAd.render();
            }
        });
    }

    /**
     * Forwards every SDK download event to the given listener, mapping the active event to
     * onDownloadStart. The listener is captured as a parameter, so later changes to the field do
     * not affect an ad already bound.
     */
    public final void bindDownloadListener(TTNativeExpressAd ad, final NXADDownloadListener downloadListener) {
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long progress, String fileName, String appName) {
                if (downloadListener != null)
                    downloadListener.onDownloadStart(totalBytes,progress,fileName,appName);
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
    }

    @Override
    public void setDownloadListener(NXADDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void show(Activity activityContext) {
        if (!ADManager.getInstance(context).isChannelEnabled(0)) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        activity = activityContext;
        // interactionAd is set as soon as the ad loads, before rendering finishes, so a show() in
        // that window takes the else branch and calls show directly.
        if(interactionAd == null) {
            showPending = true;
            // Each show() made before the ad arrives starts another load.
            load(activity);
        }else{
            interactionAd.showInteractionExpressAd(activity);
        }
    }

    @Override
    public void setAdListener(NXADListener listener) {
        this.listener = listener;
    }

    @Override
    public void pause() {
        // Before an ad has loaded nothing is cleared. After that, listeners and activity are
        // dropped and the ad is destroyed, so the next show() loads a new one.
        if (interactionAd != null) {
            this.listener=null;
            this.downloadListener=null;
            interactionAd.destroy();
            interactionAd = null;
            activity=null;
        }
    }

    @Override
    public int getAdType() {
        // Fixed at 0, while getAdState returns 4.
        return 0;
    }
}
