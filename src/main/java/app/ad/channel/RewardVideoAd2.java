/*
 * Shares its state with RewardLoadCallback and RewardInteractionListener, which read and write its
 * public fields. show() remembers the activity and sets pendingShow; with no ad held it calls
 * load(), and RewardLoadCallback calls show() again on success while pendingShow is still set.
 * When channel 3 is disabled, both show() and load() report onLoadFail then onError.
 */
package app.ad.channel;

import android.app.Activity;
import android.content.Context;

import app.util.AdLog;
import app.view.RewardAdController;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXRewardADListener;
import com.nx.sdk.coinad.manager.ADManager;

import java.util.List;

/**
 * Reward video ad for channel 3, slot 36. load() requests an ad, and show() plays a held ad or
 * starts a request.
 */
public class RewardVideoAd2 implements RewardAdController {

    public Context context;

    public ADManager adManager;

    public com.kwad.sdk.e.a.e_2 rewardAd;
    public Activity activity;
    public NXRewardADListener adListener;
    public boolean loaded = false;
    public boolean pendingShow = false;
    public String adId = "";
    public String appId = "";

    public RewardVideoAd2(Context context) {
        this.context = context;
        adManager = ADManager.getInstance(context);
    }

    @Override
    public void show(Activity activity) {
        if (!ADManager.getInstance(context).isChannelEnabled(3)) {
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
            return;
        }
        this.activity = activity;
        this.pendingShow = true;
        if (rewardAd != null) {
            // Besides being non-null, the held ad's a() must return true before anything is
            // attached or played.
            if (this.rewardAd != null && this.rewardAd.a()) {
                // The interaction listener is attached even when the activity check below then
                // fails.
                this.rewardAd.a(new RewardInteractionListener(this));

                // A null or finishing activity leaves pendingShow true, so a later successful load
                // calls show() again.
                if (activity != null && !activity.isFinishing()){
                    rewardAd.a(activity, null);
                    pendingShow = false;
                }
            } else {
                AdLog.logError("RewardVideoAd2", "暂无可用激励视频广告，请等待缓存加载或者重新刷新");
            }
        } else {
            // Once this request succeeds, RewardLoadCallback sees pendingShow and shows in the
            // activity saved above.
            load();
            AdLog.logDebug("RewardVideoAd2", "RewardAD is not ready");
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {

    }

    @Override
    public void setRewardListener(NXRewardADListener listener) {
        this.adListener = listener;
    }

    @Override
    public boolean isReady() {
        // Returns the load flag: true from a successful load until the next load() drops the ad.
        return loaded;
    }

    @Override
    public int getAdState() {
        return 36;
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
        // Slot 36 of channel 3; only the first ID is used, and it must parse as a long.
        List<String> ids = adManager.getAdID(3, 36);
        if (ids != null && !ids.isEmpty()) {
            adId = ids.get(0);
            appId = ADManager.getInstance(context).getAPPID(3);

            // Clearing rewardAd first means a show() during the request starts yet another
            // load().
            rewardAd = null;
            loaded = false;
            com.kwad.sdk.h.a.a_2 adScene = new com.kwad.sdk.h.a.a_2(Long.parseLong(adId));
            com.kwad.sdk.a_2.h().a(adScene, new RewardLoadCallback(RewardVideoAd2.this));
        } else {
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
        }
    }

    public int getChannelId() {
        return 3;
    }
}
