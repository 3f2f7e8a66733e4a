/*
 * Stand-in for the Baidu ad SDK's splash ad j (obfuscated name, not served). A plain stand-in:
 * the request made by the constructor answers 'no ad' through the listener it was given, posted
 * on the main looper; nothing reaches the network.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class j {

    public j(Context context, ViewGroup container, final l listener, String adId, boolean canClick) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad");
            }
        });
    }
}
