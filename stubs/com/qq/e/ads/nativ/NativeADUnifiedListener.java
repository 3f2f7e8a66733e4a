/*
 * Stand-in for the GDT ad SDK's NativeADUnifiedListener (not served). A plain stand-in: the
 * callbacks the app implements.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> list);

    void onNoAD(AdError error);
}
