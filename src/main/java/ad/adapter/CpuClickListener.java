/*
 * onClick passes the tapped view to the cached ad's handleClick. It then tells the host's
 * listener, if one is set, and sends a Click report and an ad-click report, both for channel 2.
 * The reports go out even when no listener is set.
 */
package ad.adapter;

import android.view.View;

import com.nx.sdk.coinad.report.ReportHelper;

/**
 * Click listener for a DuNativeAd built from a cached content-feed ad: the SDK handles the click,
 * the listener hears it and it is reported like the show.
 */
public class CpuClickListener implements View.OnClickListener {

    public final DuNativeAd host;

    public CpuClickListener(DuNativeAd host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Needs host.cacheAd and its adData to be set before any click reaches this listener.
        host.cacheAd.adData.handleClick(v);
        if (host.adListener != null) {
            host.adListener.onAdClicked();
        }
        ReportHelper.reportMrad(host.context, "Click", 2, host.getAppId(), host.getAdId());
        ReportHelper.reportAdClick(host.context, host.scene, 2, 21);
    }
}
