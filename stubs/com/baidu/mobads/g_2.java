/*
 * Stand-in for the Baidu ad SDK's interstitial listener g_2 (obfuscated name, not served). A plain
 * stand-in: the callbacks the app implements.
 */
package com.baidu.mobads;

public interface g_2 {
    void onAdReady();

    void onAdPresent();

    void onAdClick(f_2 ad);

    void onAdDismissed();

    void onAdFailed(String reason);
}
