/*
 * Both load and show first ask ADManager whether channel 3 is enabled, and if not they report
 * onLoadFail then onError to adListener. load takes the first ad ID for slot 35, drops any held ad
 * and starts a request whose result goes to a FullScreenLoadCallback built around this object.
 * show stores the activity and a pending flag, and showFullScreen plays the held ad and then
 * clears that flag.
 */
package app.ad.channel;

import android.app.Activity;
import android.content.Context;

import app.util.AdLog;
import app.view.VideoAdController;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXVideoADListener;
import com.nx.sdk.coinad.manager.ADManager;

import java.util.List;

/**
 * Full-screen video ad for channel 3, slot 35. load() requests an ad, and show() plays it only
 * if an ad object is already held.
 */
public class FullScreenVideoAd implements VideoAdController {

    public Context context;

    public ADManager adManager;

    /**
     * Held ad; load() sets it to null before each request, and only a non-null value is played.
     */
    public com.kwad.sdk.e.a.c_2 fullScreenAd;
    public Activity activity;
    public NXVideoADListener adListener;
    public boolean loaded;
    public boolean pendingShow = false;
    public String adId = "";
    public String appId = "";

    public FullScreenVideoAd(Context context) {
        this.context = context;
        adManager = ADManager.getInstance(context);
    }

    @Override
    public void show(Activity activity) {
        // A disabled channel reports both failures and returns before the activity is stored.
        if (!ADManager.getInstance(context).isChannelEnabled(3)) {
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
            return;
        }
        this.activity = activity;
        // The show request is remembered even when no ad is held yet, until an ad plays.
        this.pendingShow = true;
        if (fullScreenAd != null) {
            showFullScreen(activity);
        } else {
            AdLog.logDebug(getTag(), "RewardAD is not ready");
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {

    }

    @Override
    public void setVideoListener(NXVideoADListener listener) {
        this.adListener = listener;
    }

    @Override
    public int getAdState() {
        return 35;
    }

    @Override
    public int getChannel(){
        return 3;
    }

    @Override
    public void load() {
        if (!ADManager.getInstance(context).isChannelEnabled(3)) {
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
            return;
        }
        // Only the first ID is used, and it must parse as a long or Long.parseLong throws
        // NumberFormatException.
        List<String> ids = adManager.getAdID(3, 35);
        if (ids != null && !ids.isEmpty()) {
            adId = ids.get(0);
            appId = ADManager.getInstance(context).getAPPID(3);
            long posId = Long.parseLong(adId);
            fullScreenAd = null;
            com.kwad.sdk.h.a.a_2 adScene = new com.kwad.sdk.h.a.a_2(posId);
            com.kwad.sdk.a_2.h().a(adScene, new FullScreenLoadCallback(this));
        } else {
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
        }
    }

    public void showFullScreen(Activity activity) {
        // All four checks must pass, including a() returning true on the held ad; otherwise only
        // an error is logged and pendingShow stays true.
        if (this.fullScreenAd != null && this.fullScreenAd.a() && activity != null && !activity.isFinishing()) {
            this.fullScreenAd.a(new FullScreenInteractionListener(this));
            this.fullScreenAd.a(activity, null);
            pendingShow = false;
        } else {
            AdLog.logError(getTag(), "暂无可用全屏视频广告，请等待缓存加载或者重新刷新");
        }
    }

    public static String getTag() {
        return "FullScreenVideoAd";
    }
}
