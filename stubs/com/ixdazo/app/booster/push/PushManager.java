/*
 * Stand-in for the push service's PushManager (not served). A plain stand-in: init does nothing
 * and no push ever arrives.
 */
package com.ixdazo.app.booster.push;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void init(Context context, String appId, String appKey) {
    }
}
