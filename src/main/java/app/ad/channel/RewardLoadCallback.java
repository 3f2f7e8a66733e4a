/*
 * Receives load results for RewardVideoAd2. On success it keeps the first returned ad, marks the
 * owner loaded and plays the ad if a show was requested earlier. On failure it reports onLoadFail
 * then onError.
 */
package app.ad.channel;

import java.util.List;

public class RewardLoadCallback implements com.kwad.sdk.e.a.a_2.c_2 {

    private final RewardVideoAd2 owner;

    public RewardLoadCallback(final RewardVideoAd2 owner) {
        this.owner = owner;
    }

    @Override
    public void onRewardVideoAdLoad(List<com.kwad.sdk.e.a.e_2> list) {
        // A null or empty list changes nothing and notifies no one.
        if (list != null) {
            if (list.size() > 0) {
                owner.rewardAd = list.get(0);
                if (owner.adListener != null) {
                    owner.adListener.onLoadSuccess();
                }
                // Set after onLoadSuccess, so isReady() called inside that callback still returns
                // false.
                owner.loaded = true;
                if (owner.pendingShow) {
                    owner.show(owner.activity);
                }
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (owner.adListener != null) {
            owner.adListener.onLoadFail();
            owner.adListener.onError();
        }
    }
}
