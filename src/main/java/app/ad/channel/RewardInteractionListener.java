/*
 * Relays a channel-3 reward video's playback events to the owning RewardVideoAd2's adListener,
 * skipping any call while that listener is null. It sends "Show" and "Click" reports with the
 * owner's app and ad IDs. A click can also close the foreground activity half a second later,
 * guarded by a shared flag.
 */
package app.ad.channel;

import android.app.Activity;

import com.ixdazo.app.booster.task.TaskExecutor;
import app.touch.TouchUtil;
import com.nx.sdk.coinad.activity.ActivityMonitor;
import com.nx.sdk.coinad.report.ReportHelper;

public class RewardInteractionListener implements com.kwad.sdk.e.a.e_2.a_2 {

    private final RewardVideoAd2 owner;
    public RewardInteractionListener(final RewardVideoAd2 owner) {
        this.owner = owner;
    }
    @Override
    public void onRewardVerify() {
        if (owner.adListener != null) {
            owner.adListener.onReward();
        }
    }

    @Override
    public void onAdClicked() {
        if (owner.adListener != null) {
            owner.adListener.onAdClicked();
        }
        ReportHelper.reportMrad(owner.context, "Click", owner.getChannelId(), owner.appId, owner.adId);

        // 点击后延迟关闭当前页面，仅执行一次
        if (ActivityMonitor.getInstance().getCurrentActivity() != null && TouchUtil.flag) {
            // The activity is looked up again when the task runs 500 ms later, so it is whichever
            // one is current then, not necessarily the one checked above.
            TaskExecutor.executeDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }, 500);
            // Clearing the shared flag means later clicks schedule no finish until other code sets
            // it true again.
            TouchUtil.flag = false;
        }
    }

    @Override
    public void onPageDismiss() {
        if (owner.adListener != null) {
            owner.adListener.onAdClosed();
        }
    }

    @Override
    public void onVideoPlayEnd() {
        if (owner.adListener != null) {
            owner.adListener.onVideoComplele();
        }
    }

    @Override
    public void onVideoPlayError(int what, int extra) {
        // The what and extra codes are not passed on.
        if (owner.adListener != null) {
            owner.adListener.onVideoError();
        }
    }

    @Override
    public void onVideoPlayStart() {
        if (owner.adListener != null) {
            owner.adListener.onAdShow();
        }
        ReportHelper.reportMrad(owner.context, "Show", owner.getChannelId(), owner.appId, owner.adId);
    }
}
