/*
 * Shows a splash ad for channel 2, with ad ids looked up under state 27. show checks the channel
 * switch, takes the first configured ad id and creates a com.baidu.mobads.j with the container,
 * splashCallback and that id. splashCallback relays events to the NXSplashADListener and sends
 * show, click and request reports. Nothing is looked up in the constructor, so a listener set
 * before show hears every failure.
 */
package ad.adapter;

import android.content.Context;
import android.view.ViewGroup;

import app.view.SplashAdController;
import app.util.AdLog;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXSplashADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;

import java.util.List;

/**
 * Custom splash ad adapter
 */

public class SplashAdLoader implements SplashAdController {
    public Context context;
    public NXSplashADListener splashListener;
    public String adId;
    public String appId;

    public SplashAdLoader(Context context) {
        this.context = context;
    }

    public static String getTag() {
        return "SplashAdLoader";
    }

    @Override
    public int getAdState() {
        return 0;
    }

    @Override
    public void pause() {
        // do nothing
    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {
    }

    @Override
    public void setFetchDelay(int delayTimeInMS) {
        // do nothing
    }

    @Override
    public void setSplashListener(NXSplashADListener listener) {
        this.splashListener = listener;
    }

    @Override
    public void show(ViewGroup container) {
        // The switch is read on every show, so a change takes effect at the next splash.
        if (!ADManager.getInstance(context).isChannelEnabled(2)) {
            if (splashListener != null) {
                splashListener.onError();
            }
            return;
        }
        // Ids are looked up on each show rather than once, so each splash uses the current
        // configuration.
        List<String> adList = ADManager.getInstance(context).getAdID(2, 27);

        if (adList != null && !adList.isEmpty()) {
            // fetch the first id as our ad id
            adId = adList.get(0);
            appId = ADManager.getInstance(context).getAPPID(2);
        } else {
            // no ad id, return error
            if (splashListener != null) {
                splashListener.onError();
            }
            return;
        }
        new com.baidu.mobads.j(context, container, splashCallback, adId, true);
    }

    @Override
    public int getAdType() {
        return 2;
    }

    /**
     * Set by its field initializer before any method runs, so show never passes a null callback.
     */
    public com.baidu.mobads.l splashCallback = new com.baidu.mobads.l() {

        @Override
        public void onAdPresent() {
            if (splashListener != null) {
                splashListener.onSplashAdLoad();
                splashListener.onAdShow();
            }
            // A presented ad also counts as a successful request for channel 2, state 27.
            ReportHelper.reportMrad(context, "Show", 2, appId, adId);
            ReportHelper.reportRequestSuccess(context, 2, 27);
        }

        @Override
        public void onAdClick() {
            if (splashListener != null) {
                splashListener.onAdClicked();
            }
            ReportHelper.reportMrad(context, "Click", 2, appId, adId);
        }

        // Closing the landing page reaches the app as onAdSkip.
        @Override
        public void onLpClosed() {
            if (splashListener != null) {
                splashListener.onAdSkip();
            }
        }

        // Dismissal reaches the app as onAdTimeOver.
        @Override
        public void onAdDismissed() {
            if (splashListener != null) {
                splashListener.onAdTimeOver();
            }
            ReportHelper.reportRequestFailed(context, 2, 27);
        }

        // A failure reaches the app only as onError, without onLoadFail, and is reported as a
        // failed request for channel 2, state 27.
        @Override
        public void onAdFailed(String reason) {
            AdLog.logError(SplashAdLoader.getTag(), "AD LOAD ERROR: " + reason);

            if (splashListener != null) {
                splashListener.onError();
            }
            ReportHelper.reportRequestFailed(context, 2, 27);
        }
    };
}
