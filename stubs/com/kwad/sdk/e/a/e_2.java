/*
 * Stand-in for the Kuaishou ad SDK's reward video ad e_2 (obfuscated name, not served). A plain
 * stand-in: the type only; the stand-in loader never delivers one.
 */
package com.kwad.sdk.e.a;

import android.app.Activity;

public interface e_2 {

    /** Playback callbacks. */
    interface a_2 {
        void onRewardVerify();

        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayEnd();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayStart();
    }

    /** Whether the ad can be shown. */
    boolean a();

    /** Sets the playback listener. */
    void a(a_2 listener);

    /** Shows the ad; the app passes no play config. */
    void a(Activity activity, Object playConfig);
}
