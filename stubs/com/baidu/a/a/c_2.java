/*
 * Stand-in for the Baidu ad SDK's native ad loader c_2 (obfuscated name, not served). A plain
 * stand-in: the app gives it no listener, so nothing happens; nothing reaches the network.
 */
package com.baidu.a.a;

import android.content.Context;

public class c_2 {

    public c_2(Context context, String adId) {
    }
}
