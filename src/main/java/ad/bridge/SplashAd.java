/*
 * Implements SplashAdController without ever holding an ad. The constructor ignores its context,
 * timeout and size, and setFetchDelay, pause and setDownloadListener do nothing. The container
 * given to show() is never filled, and the listener is the only state.
 */
package ad.bridge;

import android.content.Context;
import android.view.ViewGroup;

import app.view.SplashAdController;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXSplashADListener;

/**
 * Pangle splash for channel 0 (type 7). Pangle's splash loader is not part of this build, so
 * show() reports no ad: onError, posted on the main thread, and the splash chain moves on.
 */
public class SplashAd implements SplashAdController {
    public NXSplashADListener splashListener;

    public SplashAd(Context context, int timeout, int width, int height) {
    }

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public int getAdState() {
        return 7;
    }

    @Override
    public void setFetchDelay(int delayMs) {
    }

    @Override
    public void show(ViewGroup container) {
        // Sends only onError, with no load-failure event before it. The listener is read when the
        // task runs, so one set after show() but before then still gets the error.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (splashListener != null) {
                    splashListener.onError();
                }
            }
        });
    }

    @Override
    public void pause() {
    }

    @Override
    public void setSplashListener(NXSplashADListener listener) {
        this.splashListener = listener;
    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {
    }
}
