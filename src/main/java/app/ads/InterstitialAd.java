/*
 * Implements the full-screen ad controller for an interstitial ad. The constructor stores the
 * context and makes sure the ADManager singleton exists. It also builds a listener that forwards
 * receive, no-fill, exposure, click and close events to the NXADListener. Exposure and clicks are
 * also sent to ReportHelper.reportMrad with the stored scene and posId. pause() destroys
 * interstitialAd when one is set.
 */
package app.ads;

import app.util.AdLog;
import app.view.FullAdController;

import android.app.Activity;
import android.content.Context;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class InterstitialAd implements FullAdController {

    public Context appContext;
    public String posId = "";
    public String scene = "";
    public NXADListener listener;
    public UnifiedInterstitialAD interstitialAd;
    public InterstitialAd(Context context){
        // The listener is built here but never attached to an ad
        new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                if (listener != null){
                    listener.onLoadSuccess();
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {
                // Builds a message such as "Load Error, error code: 5004, error msg: no fill" from
                // the error's code and text.
                String log = String.format(Locale.getDefault(), "Load Error, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg());
                AdLog.logError(getTag(), log);
                if (listener != null){
                    listener.onError();
                }
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {
                if (listener != null){
                    listener.onAdShow();
                }
                // Reported after the listener call, with the event name, ad type, scene and posId.
                ReportHelper.reportMrad(appContext, "Show", getAdType(), scene, posId);
            }

            @Override
            public void onADClicked() {
                if (listener != null){
                    listener.onAdClicked();
                }
                ReportHelper.reportMrad(appContext, "Click", getAdType(), scene, posId);
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                if (listener != null){
                    listener.onAdClosed();
                }
            }
        };
        appContext = context;
        // Called only so the ADManager singleton exists for this context; the result is not kept.
        ADManager.getInstance(appContext);
    }

    @Override
    public void load(Context activity) {



    }

    @Override
    public void show(Activity activity) {
    }

    @Override
    public void setAdListener(NXADListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {

    }

    public static String getTag(){
        return "InterstitialAd";
    }
    @Override
    public int getAdType(){
        return 1;
    }

    /**
     * The SDK callers receive 14 as the state for this ad kind.
     */
    @Override
    public int getAdState() {
        return 14;
    }

    @Override
    public void pause() {
        if (interstitialAd != null){
            interstitialAd.destroy();
        }
    }
}
