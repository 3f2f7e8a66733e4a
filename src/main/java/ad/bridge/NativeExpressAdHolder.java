/*
 * Adapts a cached SDK express ad to a view container for channel 0. The constructor takes one item
 * from BridgeAdCache. show() renders that cached ad with the listeners from this package and never
 * requests a new one; when the cache was empty it reports load fail and error. display and resume
 * only set showPending, and ExpressInteractionListener attaches the rendered view on render
 * success only when that flag is set, so one of them must run before the render callback.
 * Listener, scene and container state live in public fields that the listener, fade and cleanup
 * classes read directly.
 */
package ad.bridge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.account.TTAdManagerHolder;
import app.util.AdLog;
import app.view.AdController;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.view.InnerContainer;

import java.util.List;

/**
 * 网盟,view渲染广告实现
 */

public class NativeExpressAdHolder implements AdController {

    /**
     * Set by display or resume. onRenderSuccess attaches the rendered view only when this is
     * true.
     */
    public boolean showPending = false;
    /**
     * Chosen by show(viewGroup, animated) or display; read at render success to pick fade-in or a
     * direct swap.
     */
    public boolean withAnimation = false;
    public Context context;
    public String adId,appId;
    public int type;
    public ViewGroup container;
    public BridgeAdCache.Item adCache;
    public ADManager adManager;
    public InnerContainer innerContainer;
    public TTNativeExpressAd nativeAd;
    /**
     * Stays -1 when the cache had no ad; otherwise holds the cached ad's cachedAt, returned by
     * getCacheTime.
     */
    public long cacheTime = -1;
    public View adView;
    public NXADListener adListener;
    public NXADDownloadListener downloadListener;
    /**
     * Empty until setScene; passed with every click and show report.
     */
    public String sceneId = "";

    /**
     * create a native express ad instance
     * @param context application Context or Activity Context
     * @param type ad type
     */
    public NativeExpressAdHolder(Context context, int type) {
        this.context = context.getApplicationContext();
        TTAdManagerHolder.getAdManager().createAdNative(this.context);
        adManager= ADManager.getInstance(this.context);
        this.type=type;
        List <String> ids = adManager.getAdID(0,this.type);
        if (ids == null || ids.isEmpty()) {
            // With no ids the constructor returns before reading the cache, so adCache stays null
            // and show() reports load fail and error.
            if (adListener != null) {
                adListener.onError();
            }
            return;
        }else{
            adId =ids.get(0);
            appId=ADManager.getInstance(this.context).getAPPID(0);
        }
        // show() renders the ad taken from the cache instead of requesting a new one.
        adCache = BridgeAdCache.getInstance(this.context).takeCachedItem();
        if (adCache != null)
            cacheTime = adCache.cachedAt;
    }

    public static String getTag() {
        return "NativeExpressAdHolder";
    }

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public int getAdState(){
       return type;
    }

    @Override
    public long getCacheTime() {
        return cacheTime;
    }

    @Override
    public void show(ViewGroup contentView) {
        show(contentView, false);
    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {
        this.downloadListener = listener;
    }

    @Override
    public void setAdListener(NXADListener listener) {
        adListener = listener;
    }

    @Override
    public void setScene(String scene) {
        sceneId = scene;
    }

    /**
     * show AD with animation
     *
     * @param viewGroup     ad container
     * @param animated use animation or not
     */
    @Override
    public void show(ViewGroup viewGroup, boolean animated) {
        if(!ADManager.getInstance(context).isChannelEnabled(0)){
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
            return;
        }
        if (viewGroup == null) {
            AdLog.logError(getTag(), "Content View is NULL!");

        } else {
            // Stored before the cache check, so a show() without a cached ad still leaves these
            // set.
            withAnimation = animated;
            container = viewGroup;
            if (adCache != null) {
                AdLog.logDebug(getTag(), "LOAD TT AD FROM CACHE....");
                // The item is taken once, in the constructor, and each show() renders that same ad
                // again.
                nativeAd = adCache.adData;
                // Download callbacks are bound only for download-type ads, and only if the
                // listener was set before show().
                if (downloadListener != null && nativeAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    nativeAd.setDownloadListener(new DownloadListenerAdapter(this, downloadListener));
                }
                nativeAd.setExpressInteractionListener(new ExpressInteractionListener(this));
                nativeAd.render();
            } else {
                AdLog.logDebug(getTag(), "LOAD TT AD NOW....");
                if (adListener != null) {
                    adListener.onLoadFail();
                    adListener.onError();
                }
            }
        }
    }

    /**
     * 标记在渲染成功后显示广告
     * @param withAnimation 是否显示渐变动画
     */
    @Override
    public void display(boolean withAnimation) {
        if(!ADManager.getInstance(context).isChannelEnabled(0)){
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
            return;
        }
        showPending = true;
        this.withAnimation = withAnimation;
    }

    /**
     * 移除并销毁广告
     */
    @Override
    public void pause() {
        // Before show() has assigned nativeAd, nothing is removed or cleared.
        if (nativeAd != null) {
            if (container != null && innerContainer != null)
                container.removeView(innerContainer);
            container = null;
            adListener = null;
            downloadListener = null;
            nativeAd.destroy();
        }
    }

    @Override
    public void resume() {
        // Marks the ad pending with no animation; it does not render again.
        display(false);
    }

    /**
     * Removes children from the front while index i is below the child count minus two, and each
     * removal shifts later children left. With three children A, B, C the bound is 1, so only A is
     * removed. With five children A to E, i=0 removes A, i=1 removes C, and B, D, E remain. With
     * two or fewer children nothing is removed.
     */
    public final void removeHistoryViews(ViewGroup container) {
        if (container == null) return;
        for (int i = 0; i < container.getChildCount() - 2; i++) {
            if (container.getChildAt(i) != null) {
                AdLog.logDebug(getTag(), "Remove history ad view");
                container.removeView(container.getChildAt(i));
            }
        }
    }
}
