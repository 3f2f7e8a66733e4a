/*
 * Wraps an interstitial ad for channel 2, state 24 behind FullAdController. The constructor takes
 * the first configured ad id and creates the ad object, passing it the listener field. load and
 * show check their preconditions before calling the ad object. The listener relays the ad's
 * callbacks to the app's NXADListener and sends reports for shows and clicks. The app listener can
 * only be set after construction, so it hears about failures from load onward.
 */
package ad.adapter;

import android.app.Activity;
import android.content.Context;

import app.view.FullAdController;
import app.util.AdLog;
import com.baidu.mobads.f_2;
import com.baidu.mobads.g_2;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;

import java.util.List;

/**
 * Custom interstitial ad adapter.
 */

public class InterstitialAdLoader implements FullAdController {
    public Context context;
    public f_2 interstitialAd;
    public NXADListener adListener;
    public String adId;
    public String appId;

    public InterstitialAdLoader(Context context) {
        this.context = context;
        List<String> adList = ADManager.getInstance(this.context).getAdID(2, 24);

        if (adList != null && !adList.isEmpty()) {
            // fetch the first id as our ad id
            adId = adList.get(0);
            appId = ADManager.getInstance(this.context).getAPPID(2);
        } else {
            // no ad id, return error
            if (adListener != null) {
                adListener.onError();
            }
            // interstitialAd stays null here: load reports the failure, show has nothing to show.
            return;
        }

        interstitialAd = new f_2(this.context, adId);
        interstitialAd.a(listener);
    }

    /**
     * This channel number is also the channel used in the show and click reports.
     */
    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public int getAdState() {
        return 24;
    }

    @Override
    public void show(Activity activity) {
        // Without an ad object, show does nothing and no listener is notified.
        if (interstitialAd != null) {
            interstitialAd.a(activity);
        }
    }

    @Override
    public void load(Context context) {
        // The switch is read on every load, so turning channel 2 off later stops further loads.
        // That path calls onError alone, without onLoadFail.
        if (!ADManager.getInstance(this.context).isChannelEnabled(2)) {
            if (adListener != null) {
                adListener.onError();
            }
            return;
        }
        // Going through onAdFailed gives the same error log and the same onLoadFail-then-onError
        // pair as a failure reported by the ad.
        if (interstitialAd == null) {
            // no ad id: the failure the constructor could not report yet
            listener.onAdFailed("no ad id");
            return;
        }
        interstitialAd.a();
    }

    @Override
    public void pause() {

    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {
    }

    @Override
    public void setAdListener(NXADListener listener) {
        this.adListener = listener;
    }

    /**
     * Set by its field initializer, which runs before the constructor body, so the constructor
     * never hands the ad a null listener. Every callback checks adListener for null before using
     * it.
     */
    public g_2 listener = new g_2() {

        @Override
        public void onAdReady() {
            if (adListener != null) {
                adListener.onLoadSuccess();
            }
        }

        @Override
        public void onAdPresent() {
            if (adListener != null) {
                adListener.onAdShow();
            }
            // Show and click reports go out even when no app listener is set, using the ids picked
            // in the constructor.
            ReportHelper.reportMrad(context, "Show", getAdType(), appId, adId);
        }

        @Override
        public void onAdClick(f_2 ad) {
            if (adListener != null) {
                adListener.onAdClicked();
            }
            ReportHelper.reportMrad(context, "Click", getAdType(), appId, adId);
        }

        @Override
        public void onAdDismissed() {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailed(String reason) {
            AdLog.logError(InterstitialAdLoader.getTag(), "AD LOAD ERROR: " + reason);
            if (adListener != null) {
                adListener.onLoadFail();
                adListener.onError();
            }
        }
    };

    public static String getTag() {
        return "InterstitialAdLoader";
    }
}
