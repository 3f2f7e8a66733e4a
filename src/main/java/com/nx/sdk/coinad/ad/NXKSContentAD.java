/*
 * Creates a content ad object from the com.kwad SDK, using the numeric app id stored under
 * "kscontent" in the ConfigManager JSON, and hands out its Fragment for hosting.
 */
package com.nx.sdk.coinad.ad;

import app.ad.cache.ConfigManager;
import app.util.AdLog;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.kwad.sdk.e.a.b_2;

public class NXKSContentAD {
    public b_2 ksContentAllianceAd;
    public Context mContext;
    public NXKSContentAD(Context context) {
        mContext = context;
        ConfigManager manager = ConfigManager.getInstance(mContext);
        long appid = 0L;
        if(manager.configJson != null) {
            String appidText = manager.configJson.optString("kscontent","0000000000");
            AdLog.logDebug(ConfigManager.getTag(),"KSCONTENT Channel APPID: " + manager.configJson.optString("kscontent","-1"));
            // appid stays 0 when no config JSON is loaded, and a non-numeric value makes parseLong
            // throw NumberFormatException.
            appid = Long.parseLong(appidText);
        }
        com.kwad.sdk.h.a.a_2 sdkParams = new com.kwad.sdk.h.a.a_2(appid);
        ksContentAllianceAd = com.kwad.sdk.a_2.h().a(sdkParams);
    }

    public Fragment getFragment() {
        return ksContentAllianceAd.a();
    }

}
