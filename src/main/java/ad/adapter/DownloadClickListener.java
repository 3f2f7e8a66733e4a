package ad.adapter;

import android.view.View;

/**
 * Click listener for the native ad view
 **/
public class DownloadClickListener implements View.OnClickListener {

    public final DuNativeAd host;

    public DownloadClickListener(DuNativeAd host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Hands the click to nativeAd with host.adView, so adView must be inflated before a click
        // can arrive.
        host.nativeAd.a(host.adView);
    }
}
