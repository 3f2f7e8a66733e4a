/*
 * Relays each event to the owner's adListener as read at that moment, and skips the listener call
 * when it is null. Dismiss becomes onAdClosed, playback end becomes onVideoComplele, a skip
 * becomes onVideoSkip and playback start becomes onAdShow. Only clicks and playback starts are
 * reported, and those reports go out whether or not a listener is set.
 */
package app.ad.channel;

import com.nx.sdk.coinad.report.ReportHelper;

/**
 * Forwards full-screen video events to the owner's listener and reports clicks and shows with
 * the channel, app id and position id, as RewardInteractionListener does.
 */
public class FullScreenInteractionListener implements com.kwad.sdk.e.a.c_2.a_2 {

    private final FullScreenVideoAd owner;

    public FullScreenInteractionListener(final FullScreenVideoAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked() {
        if (owner.adListener != null) {
            owner.adListener.onAdClicked();
        }
        ReportHelper.reportMrad(owner.context, "Click", owner.getChannel(), owner.appId, owner.adId);
    }

    @Override
    public void onPageDismiss() {
        if (owner.adListener != null) {
            owner.adListener.onAdClosed();
        }
    }

    @Override
    public void onVideoPlayEnd() {
        if (owner.adListener != null) {
            owner.adListener.onVideoComplele();
        }
    }

    @Override
    public void onVideoPlayError(int what, int extra) {
        // The video listener has no video-error event; a failed playback is an error.
        if (owner.adListener != null) {
            owner.adListener.onError();
        }
    }

    @Override
    public void onVideoPlayStart() {
        if (owner.adListener != null) {
            owner.adListener.onAdShow();
        }
        // The show is counted when playback starts, so a loaded ad that never plays is never
        // reported as shown.
        ReportHelper.reportMrad(owner.context, "Show", owner.getChannel(), owner.appId, owner.adId);
    }

    @Override
    public void onSkippedVideo() {
        if (owner.adListener != null) {
            owner.adListener.onVideoSkip();
        }
    }
}
