/*
 * SplashAd and TextSplashAd implement it; besides the two ids, it takes a fetch delay, a container
 * to fill and a listener that receives errors.
 */
package app.view;

import android.view.ViewGroup;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXSplashADListener;

/**
 * A splash ad shown in a container.
 */
public interface SplashAdController {
    int getAdType();

    int getAdState();

    void setFetchDelay(int delayMs);

    void show(ViewGroup container);

    void pause();

    void setSplashListener(NXSplashADListener listener);

    void setDownloadListener(NXADDownloadListener listener);
}
