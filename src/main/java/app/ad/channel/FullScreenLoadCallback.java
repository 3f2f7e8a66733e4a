/*
 * Stores the loaded ad in owner.fullScreenAd, sets owner.loaded and starts any playback that is
 * already waiting. An error changes none of the owner's fields.
 */
package app.ad.channel;

import java.util.List;

/**
 * Load callback for FullScreenVideoAd. Like RewardLoadCallback, it writes the loaded ad and state
 * straight into its owner's public fields.
 */
public class FullScreenLoadCallback implements com.kwad.sdk.e.a.a_2.b_2 {

    private final FullScreenVideoAd owner;

    public FullScreenLoadCallback(final FullScreenVideoAd owner) {
        this.owner = owner;
    }

    @Override
    public void onFullScreenVideoAdLoad(List<com.kwad.sdk.e.a.c_2> list) {
        // A null or empty list is ignored, with neither a success nor a failure callback.
        if (list != null && list.size() > 0) {
            // Only the first element is kept; any further ones are dropped.
            owner.fullScreenAd = list.get(0);
            if (owner.adListener != null) {
                owner.adListener.onLoadSuccess();
            }
            // Set after onLoadSuccess, so a listener that reads owner.loaded inside that callback
            // still sees the old value.
            owner.loaded = true;
            // Plays a show() requested before the load finished.
            if (owner.pendingShow) {
                owner.showFullScreen(owner.activity);
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        // Sends the same onLoadFail then onError pair that RewardAd sends, and leaves loaded and
        // fullScreenAd untouched.
        if (owner.adListener != null) {
            owner.adListener.onLoadFail();
            owner.adListener.onError();
        }
    }
}
