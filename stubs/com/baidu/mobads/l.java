/*
 * Stand-in for the Baidu ad SDK's splash listener l (obfuscated name, not served). A plain
 * stand-in: the callbacks the app implements.
 */
package com.baidu.mobads;

public interface l {
    void onAdPresent();

    void onAdClick();

    void onLpClosed();

    void onAdDismissed();

    void onAdFailed(String reason);
}
