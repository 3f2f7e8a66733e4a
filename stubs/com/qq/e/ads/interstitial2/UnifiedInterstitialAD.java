/*
 * Stand-in for the GDT ad SDK's UnifiedInterstitialAD (not served). A plain stand-in: the app
 * never creates one; destroy does nothing.
 */
package com.qq.e.ads.interstitial2;

public class UnifiedInterstitialAD {

    public void destroy() {
    }
}
