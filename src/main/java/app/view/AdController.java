/*
 * NativeAdItem, for one, needs show(container) to be called before display or resume can attach
 * its view, and pause() detaches the view again. Load, show and failure events reach the caller
 * only through the NXADListener.
 */
package app.view;

import android.view.ViewGroup;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;

/**
 * An ad shown inside a container (native, express, banner). show() takes the container;
 * display(animated) and resume() build and show the ad, animated or not.
 */
public interface AdController {
    /** The channel: 0 Pangle, 1 GDT, 2 Baidu, 3 Kuaishou, 4. */
    int getAdType();

    /** The ad type id used in reports, e.g. 21 for a Baidu native ad. */
    int getAdState();

    /** When the ad was cached or loaded, in ms; -1 when there is none. */
    long getCacheTime();

    /**
     * Only hands over the container; NativeAdItem and NativeAdRenderer show nothing at this point.
     */
    void show(ViewGroup container);

    void show(ViewGroup container, boolean animated);

    void display(boolean animated);

    void resume();

    void pause();

    void setAdListener(NXADListener listener);

    void setDownloadListener(NXADDownloadListener listener);

    /** The scene the ad is shown in, for reports. */
    void setScene(String scene);
}
