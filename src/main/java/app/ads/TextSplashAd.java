/*
 * Changes only SplashAd's two ids, to channel 1 and type 17. The skip view is dropped, and the
 * activity and timeout go to SplashAd, which ignores them, with width and height set to 0.
 */
package app.ads;

import android.app.Activity;
import android.widget.TextView;

import ad.bridge.SplashAd;

/**
 * GDT splash for channel 1 (type 17), with the caller's skip view. GDT's splash loader is not
 * part of this build either, so it behaves as SplashAd: show() reports no ad (onError, posted)
 * and the splash chain moves on.
 */
public class TextSplashAd extends SplashAd {

    public TextSplashAd(Activity activity, TextView skipView, int timeout) {
        super(activity, timeout, 0, 0);
    }

    @Override
    public int getAdType() {
        return 1;
    }

    @Override
    public int getAdState() {
        return 17;
    }
}
