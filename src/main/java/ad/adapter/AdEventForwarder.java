/*
 * Receives the event callbacks of a DuNativeAd's native ad and logs each one under the DuNativeAd
 * tag. Only a click is passed on, to the host's adListener.
 */
package ad.adapter;

import app.util.AdLog;
import com.nx.sdk.coinad.listener.NXADListener;

/**
 * Adapter to forward the native ad event to app event listener
 */

public class AdEventForwarder implements com.baidu.a.a.d_2.a_2 {
    public final DuNativeAd host;

    public AdEventForwarder(DuNativeAd host) {
        this.host = host;
    }

    @Override
    public void onADExposed() {
        AdLog.logDebug(DuNativeAd.getTag(), "onADExposed:" + host.nativeAd.a());

    }

    @Override
    public void onADStatusChanged() {
        AdLog.logDebug(DuNativeAd.getTag(), "onADStatusChanged: " + host.describeDownloadStatus(host.nativeAd));

    }

    @Override
    public void onAdClick() {
        AdLog.logDebug(DuNativeAd.getTag(), "onAdClick:" + host.nativeAd.a());
        // The listener is read at click time, so a listener set after this forwarder was built
        // still gets the click.
        NXADListener listener = host.adListener;
        if (listener != null) {
            listener.onAdClicked();
        }
    }
}
