/*
 * Stand-in for the Baidu ad SDK's interstitial ad f_2 (obfuscated name, not served). A plain
 * stand-in: a load answers 'no ad' through the listener set with a(g_2), posted on the main
 * looper; there is never an ad to show; nothing reaches the network.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f_2 {
    private g_2 listener;

    public f_2(Context context, String adId) {
    }

    /** Sets the listener. */
    public void a(g_2 listener) {
        this.listener = listener;
    }

    /** Shows the loaded ad: none is ever loaded. */
    public void a(Activity activity) {
    }

    /** Loads an ad. */
    public void a() {
        final g_2 callback = listener;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailed("no ad");
            }
        });
    }
}
