/*
 * Gates the first start on the privacy consent stored in AppConfig, then shows a splash ad and
 * moves to MainActivity. Every end of the ad leads into goMain: closed, skipped, time over,
 * timeout or error. goMain guards with handedOn, so the main screen opens once, and marks the app
 * ready before starting it.
 */
package com.ixdazo.app.booster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.DialogHelper;
import com.nx.sdk.coinad.ad.NXSplashAD;
import com.nx.sdk.coinad.listener.NXSplashADListener;
import com.nxtools.app.cn3.booster.R;

/**
 * The launcher. A first start asks for consent to the terms and the privacy policy (declining
 * closes the app); then the splash ad shows, and when it ends, or there is none, the main screen
 * opens.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";

    private NXSplashAD splashAD;
    /**
     * Set by goMain; later end callbacks see it and do nothing.
     */
    private boolean handedOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Consent given on an earlier start skips the dialog.
        if (AppConfig.getInstance(this).isCnPrivacyAgreeable()) {
            showSplashAd();
            return;
        }
        // The first listener declines and closes the app; the second stores consent and goes on to
        // the ad.
        DialogHelper.getInstance().showPrivacyDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.getInstance(SplashActivity.this).setCnPrivacyAgreeable(true);
                showSplashAd();
            }
        });
    }

    private void showSplashAd() {
        ViewGroup container = findViewById(R.id.splash_container);
        final TextView skipView = findViewById(R.id.splash_skip);
        // skipView is handed to the ad and made visible from onAdShow.
        splashAD = new NXSplashAD(this, skipView, 3000, AppUtils.getScreenWidth(this),
                AppUtils.getScreenHeight());
        splashAD.setADListener(new NXSplashADListener() {
            @Override
            public void onAdClose() {
                goMain();
            }

            @Override
            public void onAdShow() {
                skipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdSkip() {
                goMain();
            }

            @Override
            public void onAdTimeOver() {
                goMain();
            }

            @Override
            public void onSplashAdLoad() {
            }

            @Override
            public void onTimeout() {
                goMain();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onError() {
                // No ad: straight on to the main screen.
                goMain();
            }
        });
        splashAD.show(container);
    }

    /** Opens the main screen once, however many end callbacks the ad sends. */
    private void goMain() {
        // isFinishing also stops a late callback once the screen is closing.
        if (handedOn || isFinishing()) {
            return;
        }
        handedOn = true;
        if (DebugConfig.DEBUG) Log.d(TAG, "goMain");
        // Set before MainActivity starts.
        BoostApplication.sReady = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the dialog was declined, as no ad was created.
        if (splashAD != null) {
            splashAD.destory();
        }
    }
}
