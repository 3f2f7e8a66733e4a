/*
 * Overrides only the two ids, so reports and callers see channel 4 and type 41. display, resume
 * and the ignored width are inherited unchanged from NativeAdRenderer.
 */
package app.ad;

import android.content.Context;

import app.ad.channel.NativeAdRenderer;

/**
 * Channel 4's native ad (type 41) for the carousel. No ad network for channel 4 is part of this
 * build, so it behaves as NativeAdRenderer: there is never an ad, and display and resume report
 * onLoadFail and onError, posted.
 */
public class NativeAdView extends NativeAdRenderer {

    public NativeAdView(Context context, float widthDp) {
        super(context, widthDp);
    }

    @Override
    public int getAdType() {
        return 4;
    }

    @Override
    public int getAdState() {
        return 41;
    }
}
