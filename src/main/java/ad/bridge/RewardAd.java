/*
 * Implements RewardAdController without ever holding an ad. The constructor ignores its context
 * and user id, and show(), pause() and setDownloadListener do nothing. The only state is the
 * listener that load() reports to.
 */
package ad.bridge;

import android.app.Activity;
import android.content.Context;

import app.view.RewardAdController;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXRewardADListener;

/**
 * Pangle reward video for channel 0 (type 6). Pangle's reward loader is not part of this build,
 * so every load reports no ad (onLoadFail, then onError, posted on the main thread), no ad is
 * ever ready and show() has nothing to play.
 */
public class RewardAd implements RewardAdController {
    public NXRewardADListener rewardListener;

    public RewardAd(Context context, String userId) {
    }

    @Override
    public int getAdState() {
        return 6;
    }

    @Override
    public void load() {
        // The listener is read when the posted task runs, not when load() is called, so a listener
        // set just after load() still hears the failure. Every call posts one more failure pair.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onLoadFail();
                    rewardListener.onError();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void show(Activity activity) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void setRewardListener(NXRewardADListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {
    }
}
