/*
 * Creates the manager on the first getAdManager call; the method is synchronized, so concurrent
 * first calls still share a single manager.
 */
package app.account;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * Holds the one Pangle ad manager of the app; created on first use.
 */
public class TTAdManagerHolder {
    private static TTAdManager sAdManager;

    public static synchronized TTAdManager getAdManager() {
        if (sAdManager == null) {
            sAdManager = new TTAdManager();
        }
        return sAdManager;
    }
}
