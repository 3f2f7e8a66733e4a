/*
 * Pairs a loaded native ad with the time it was cached, in milliseconds.
 */
package app.ads;

import com.qq.e.ads.nativ.NativeUnifiedADData;

public class CachedAd {
    public long timestamp;
    public NativeUnifiedADData adData;
    public NativeUnifiedADData getAdData(){
        return adData;
    }
}
