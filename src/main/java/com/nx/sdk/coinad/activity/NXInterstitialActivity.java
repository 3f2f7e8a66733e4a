/*
 * Hosts an interstitial ad held by the shared AdLoader. On create it takes the loader's express ad
 * holder, becomes its listener and shows it, or finishes at once if there is no holder. Holder
 * callbacks go on to the listener stored on the loader, and show and click are also reported.
 * Close, finish, failed load and back end the screen. On destroy the static loader instance and
 * its listener are cleared and the holder is paused.
 */
package com.nx.sdk.coinad.activity;

import ad.bridge.InteractionExpressAdHolder;
import app.ad.cache.AdLoader;
import app.util.MiscUtil;
import com.nx.sdk.coinad.R;
import com.nx.sdk.coinad.report.ReportHelper;

import android.app.Activity;
import android.os.Bundle;

import com.nx.sdk.coinad.listener.NXADListener;

public class NXInterstitialActivity extends Activity implements AdLoader.AdCallback, NXADListener {

    public AdLoader interstitialManager;
    public InteractionExpressAdHolder adController;
    public NXADListener externalListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiscUtil.setTaskIcon(this);
        setContentView(R.layout.nx_interstitial_layout);

        // A loader is created here only when none is shared yet, so the caller's setup on an
        // existing loader, its listener and holder, is kept.
        if (AdLoader.instance == null) {
            AdLoader.instance = new AdLoader(this);
        }
        interstitialManager = AdLoader.instance;
        interstitialManager.callback = this;
        // The caller's listener is copied once here; onDestroy clears the loader's copy but not
        // this field.
        externalListener = interstitialManager.adListener;
        adController = interstitialManager.loader;
        if (adController == null) {
            finish();
            return;
        }
        // This activity becomes the controller's listener, so the close, finish and fail callbacks
        // below end the screen; each callback is passed on to the caller's listener.
        adController.listener = this;
        adController.show(this);
    }

    @Override
    public void onError() {
        if (externalListener != null) {
            externalListener.onError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        interstitialManager.adListener = null;
        // Clearing the static instance means the next interstitial starts with a new AdLoader
        // unless one is set up first.
        AdLoader.instance = null;
        if (interstitialManager.loader != null) {
            interstitialManager.loader.pause();
        }
    }

    @Override
    public void onADReady() {

    }

    @Override
    public void onAdClicked() {
        if (externalListener != null) {
            externalListener.onAdClicked();
        }
        if (null != adController) {
            // The report uses the fixed values "scenes", 0 and 4, whatever the ad's type and state.
            ReportHelper.reportAdClick(getApplicationContext(), "scenes", 0, 4);
        }
    }

    @Override
    public void onAdClosed() {
        if (externalListener != null) {
            externalListener.onAdClosed();
        }
        finish();
    }

    @Override
    public void onAdFinished() {
        // Unlike onAdClosed, a finished ad is not passed to the caller's listener.
        finish();
    }

    @Override
    public void onAdShow() {
        if (externalListener != null) {
            externalListener.onAdShow();
        }
        if (null != adController) {
            ReportHelper.reportAdShow(getApplicationContext(), "scenes", 0, 4);
        }
    }

    @Override
    public void onLoadFail() {
        if (externalListener != null) {
            externalListener.onLoadFail();
        }
        finish();
    }

    @Override
    public void onLoadSuccess() {
        if (externalListener != null) {
            externalListener.onLoadSuccess();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
