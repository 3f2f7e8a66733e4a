/*
 * Stand-in for the Pangle ad SDK's TTAdManager (not served). A plain stand-in: it hands out the
 * stand-in TTAdNative, which answers every load with 'no ad'.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
