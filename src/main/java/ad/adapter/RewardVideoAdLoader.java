/*
 * Adapts a RewardVideoAd to the app's RewardAdController. The constructor picks the first
 * configured ad id, and both show and load check the channel switch before touching the ad.
 * rewardListener turns the video callbacks into NXRewardADListener calls and sends show and click
 * reports. The app listener is read at each callback, so it only hears events that come after
 * setRewardListener. Playback completion is the only path that calls onReward.
 */
package ad.adapter;

import android.app.Activity;
import android.content.Context;

import app.view.RewardAdController;
import app.util.AdLog;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXRewardADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;

import java.util.List;

/**
 * Reward video ad adapter.
 */

public class RewardVideoAdLoader implements RewardAdController {
    /**
     * Reward video for channel 2, state 26. Loading starts in the constructor, and each load()
     * requests the next ad.
     */
    public Context context;
    /**
     * Null when no ad id was configured. show, isReady and load each check for null before using
     * it.
     */
    public RewardVideoAd rewardAd;
    public NXRewardADListener adListener;
    public String adId;
    public String appId;

    public RewardVideoAdLoader(Context context) {
        this.context = context;
        List<String> adList = ADManager.getInstance(this.context).getAdID(2, 26);

        if (adList != null && !adList.isEmpty()) {
            // fetch the first id as our ad id
            adId = adList.get(0);
            appId = ADManager.getInstance(this.context).getAPPID(2);
        } else {
            // no ad id, return error
            if (adListener != null) {
                adListener.onLoadFail();
            }
            // rewardAd stays null here. show then skips playback, isReady returns false and
            // load reports the failure, as no listener can be set yet.
            return;
        }
        rewardAd = new RewardVideoAd(this.context, adId, rewardListener, true);
        // Loading starts before any app listener can be set, so a failure this early is only
        // logged.
        rewardAd.load();
    }

    public int getChannel() {
        return 2;
    }
    @Override
    public int getAdState() {
        return 26;
    }

    @Override
    public void show(Activity activity) {
        // The switch is checked again at show time, so turning channel 2 off after loading blocks
        // playback and calls onLoadFail and then onError.
        if (!ADManager.getInstance(this.context).isChannelEnabled(2)) {
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
            return;
        }
        if (rewardAd != null) {
            rewardAd.show();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {
    }

    @Override
    public void setRewardListener(NXRewardADListener adListener) {
        this.adListener = adListener;
    }

    /**
     * False when no ad id was configured; otherwise it returns the video ad's own readiness.
     */
    @Override
    public boolean isReady() {
        return rewardAd != null && rewardAd.isReady();
    }

    @Override
    public void load() {
        if (!ADManager.getInstance(this.context).isChannelEnabled(2)) {
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
            return;
        }
        // Going through onAdFailed gives the same error log and the same onLoadFail-then-onError
        // pair as a failure reported by the video ad.
        if (rewardAd == null) {
            rewardListener.onAdFailed("no ad id");
            return;
        }
        // load the next ad
        rewardAd.load();
    }

    /**
     * Set by its field initializer before the constructor body runs, so the RewardVideoAd is never
     * built with a null listener.
     */
    public RewardVideoAd.RewardVideoAdListener rewardListener = new RewardVideoAd.RewardVideoAdListener() {

        @Override
        public void onAdShow() {
            if (adListener != null) {
                adListener.onAdShow();
            }
            ReportHelper.reportMrad(context, "Show", getChannel(), appId, adId);
        }

        @Override
        public void onAdClick() {
            if (adListener != null) {
                adListener.onAdClicked();
            }
            ReportHelper.reportMrad(context, "Click", getChannel(), appId, adId);
        }

        // playScale is not read: every close maps to onAdClosed, whether or not the video was
        // watched to the end.
        @Override
        public void onAdClose(float playScale) {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailed(String reason) {
            AdLog.logError(RewardVideoAdLoader.getTag(), "AD LOAD ERROR: " + reason);
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
        }

        @Override
        public void onVideoDownloadSuccess() {
        }

        // A video download failure calls onVideoError and then onError, never onLoadFail.
        @Override
        public void onVideoDownloadFailed() {
            AdLog.logError(RewardVideoAdLoader.getTag(), "AD LOAD VIDEO ERROR");
            if (adListener != null) {
                adListener.onVideoError();
                adListener.onError();
            }
        }

        // Completion calls onVideoComplele and then onReward, in that order.
        @Override
        public void playCompletion() {
            AdLog.logDebug(RewardVideoAdLoader.getTag(), "REWARD SUCCESS");
            if (adListener != null) {
                adListener.onVideoComplele();
                adListener.onReward();
            }
        }
    };

    public static String getTag() {
        return "RewardVideoAdLoader";
    }
}
