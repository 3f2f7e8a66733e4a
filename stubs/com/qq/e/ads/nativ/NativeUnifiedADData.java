/*
 * Stand-in for the GDT ad SDK's NativeUnifiedADData (not served). A plain stand-in: the type
 * only; the stand-in NativeUnifiedAD never delivers one.
 */
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {
    String getTitle();
}
