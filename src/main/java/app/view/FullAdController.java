/*
 * Unlike AdController, it takes the Context at load time and an Activity to show over. It has no
 * container or scene, and its events go to an NXADListener.
 */
package app.view;

import android.app.Activity;
import android.content.Context;

import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;

/**
 * An interstitial ad: load() requests it, show() displays it over the activity.
 */
public interface FullAdController {
    int getAdType();

    int getAdState();

    void load(Context context);

    void show(Activity activity);

    void pause();

    void setAdListener(NXADListener listener);

    void setDownloadListener(NXADDownloadListener listener);
}
