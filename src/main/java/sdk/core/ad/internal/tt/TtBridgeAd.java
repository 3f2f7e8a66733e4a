/*
 * Implements AdController over Pangle's TTAdNative: the constructor creates the loader, the
 * setters store the listeners and scene, and resume() loads one express ad and renders it. When a
 * load succeeds, loadTime is set, the listeners are attached and rendering starts. A rendered view
 * replaces whatever the kept container holds. Every failure, including a channel switched off,
 * reaches the caller only as onError. Each click and show goes both to adListener and to
 * ReportHelper with the scene, 0 and 109.
 */
package sdk.core.ad.internal.tt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ad.bridge.DownloadListenerAdapter;
import app.account.TTAdManagerHolder;
import app.util.AdLog;
import app.util.DisplayUtil;
import app.view.AdController;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;

import java.util.List;

/**
 * Pangle express banner for channel 0, type 109, with the code id given. Like ExpressAd, show()
 * only keeps the container; resume() requests one ad, renders it and puts it in the container.
 */
public class TtBridgeAd implements AdController {
    private static final String TAG = "TtBridgeAd";

    public Context context;
    public String codeId;
    public String scene = "";
    public ViewGroup container;
    public TTAdNative adNative;
    public TTNativeExpressAd expressAd;
    public NXADListener adListener;
    public NXADDownloadListener downloadListener;
    /**
     * Stays -1 until an ad loads; after that it holds the load's wall-clock time in milliseconds,
     * which getCacheTime returns.
     */
    public long loadTime = -1;

    public TtBridgeAd(Context context, String codeId) {
        this.context = context.getApplicationContext();
        this.codeId = codeId;
        adNative = TTAdManagerHolder.getAdManager().createAdNative(this.context);
    }

    @Override
    public int getAdType() {
        // Used as the type of every show and click report.
        return 0;
    }

    @Override
    public int getAdState() {
        // Used as the state of every show and click report, alongside type 0.
        return 109;
    }

    @Override
    public long getCacheTime() {
        return loadTime;
    }

    @Override
    public void show(ViewGroup container) {
        // The container is used only when a render succeeds, so show must come before resume() for
        // the ad to appear.
        this.container = container;
    }

    @Override
    public void show(ViewGroup container, boolean animated) {
        // animated is ignored; this does the same as show(container).
        this.container = container;
    }

    @Override
    public void display(boolean animated) {
    }

    @Override
    public void resume() {
        // Checked on every resume, so turning channel 0 off in the config stops the next load.
        if (!ADManager.getInstance(context).isChannelEnabled(0)) {
            if (adListener != null) {
                adListener.onError();
            }
            return;
        }
        // Asks for one ad, as wide as the screen in dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DisplayUtil.getScreenWidthDp(context), 0)
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only onError, as ExpressAd does, so the banner moves on one channel per failure.
                AdLog.logError(TAG, "load error : " + code + ", " + message);
                if (adListener != null) {
                    adListener.onError();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.isEmpty()) {
                    // An empty answer takes the same path as a failed request.
                    onError(-1, "empty ad list");
                    return;
                }
                if (expressAd != null) {
                    // The ad from an earlier resume is destroyed before it is replaced, so at most
                    // one is alive.
                    expressAd.destroy();
                }
                expressAd = list.get(0);
                loadTime = System.currentTimeMillis();
                // Attached only to download-type ads, and only if the download listener was set
                // before the load finished.
                if (downloadListener != null && expressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    expressAd.setDownloadListener(new DownloadListenerAdapter(null, downloadListener));
                }
                expressAd.setExpressInteractionListener(interactionListener);
                // The result arrives on interactionListener as onRenderSuccess or onRenderFail.
                expressAd.render();
            }
        });
    }

    public TTNativeExpressAd.ExpressAdInteractionListener interactionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
            if (adListener != null) {
                adListener.onAdClicked();
            }
            // Reported even when no listener is set.
            ReportHelper.reportAdClick(context, scene, getAdType(), getAdState());
        }

        @Override
        public void onAdShow(View view, int type) {
            if (adListener != null) {
                adListener.onAdShow();
            }
            ReportHelper.reportAdShow(context, scene, getAdType(), getAdState());
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            AdLog.logError(TAG, "render fail: " + msg + ", " + code);
            if (adListener != null) {
                adListener.onError();
            }
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            if (adListener != null) {
                // Success is reported on render, not on load, so the caller hears of it only once
                // a view exists.
                adListener.onLoadSuccess();
            }
            if (container != null) {
                // Android's addView throws for a view that still has a parent, so the view is
                // detached first.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Leaves only the new view in the container. With no container, the rendered view
                // is never shown.
                container.removeAllViews();
                container.addView(view);
            }
        }
    };

    @Override
    public void pause() {
        if (expressAd != null) {
            // Only the ad is destroyed; its view stays in the container until the next render
            // replaces it.
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    public void setAdListener(NXADListener listener) {
        // Events are sent to whichever listener is set when they arrive, including events of a
        // load already running.
        this.adListener = listener;
    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {
        this.downloadListener = listener;
    }

    @Override
    public void setScene(String scene) {
        this.scene = scene;
    }
}
