/*
 * Reuses all of RewardAd's behaviour and changes only the reported type to 16. The constructor
 * passes an empty user id, which RewardAd ignores.
 */
package app.ad.lib.core.ads;

import android.content.Context;

import ad.bridge.RewardAd;

/**
 * GDT reward video for channel 1 (type 16). GDT's reward loader is not part of this build
 * either, so it behaves as RewardAd: every load reports no ad (onLoadFail, then onError, posted)
 * and no ad is ever ready.
 */
public class RewardVideoAd extends RewardAd {

    public RewardVideoAd(Context context) {
        super(context, "");
    }

    @Override
    public int getAdState() {
        return 16;
    }
}
