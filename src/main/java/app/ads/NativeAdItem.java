/*
 * Takes its ad once, in the constructor, so an item created while NativeAdCache is empty stays
 * without an ad even if the cache fills later. The view is inflated on the first display or resume
 * and reused after that. pause() only detaches it, so the next display or resume puts the same
 * view back.
 */
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.view.AdController;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.report.ReportHelper;
import com.nx.sdk.coinad.view.InnerContainer;
import com.nxtools.app.cn3.booster.R;

/**
 * Channel 1's native ad (type 11) for the carousel, built from one ad taken from NativeAdCache
 * when it is created. As with DuNativeAd, show() keeps the container and display or resume
 * builds the view and attaches it; with no cached ad they report onLoadFail and onError, posted.
 */
public class NativeAdItem implements AdController {
    public Context context;
    public CachedAd cachedAd;
    public ViewGroup container;
    public View adView;
    public NXADListener adListener;
    public String scene = "";

    public NativeAdItem(Context context, float widthDp) {
        this.context = context.getApplicationContext();
        // cachedAd may be null from here on; getCacheTime and display both check for that.
        cachedAd = NativeAdCache.getInstance(this.context).pollAd();
    }

    @Override
    public int getAdType() {
        return 1;
    }

    @Override
    public int getAdState() {
        return 11;
    }

    @Override
    public long getCacheTime() {
        // The cached ad's timestamp, or -1 when the item was created without an ad.
        return cachedAd != null ? cachedAd.timestamp : -1;
    }

    @Override
    public void show(ViewGroup container) {
        // Only stores the container; nothing is shown until display or resume runs. The other
        // overload also ignores its animated flag.
        this.container = container;
    }

    @Override
    public void show(ViewGroup container, boolean animated) {
        this.container = container;
    }

    @Override
    public void display(boolean animated) {
        if (cachedAd == null) {
            TaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onLoadFail();
                        adListener.onError();
                    }
                }
            });
            return;
        }
        if (adView == null) {
            // Inflating against the container with attachToRoot false gives the view the
            // container's layout params without adding it yet. With a null container, the view is
            // inflated without them.
            adView = LayoutInflater.from(context).inflate(R.layout.du_express_ad_item, container, false);
            ((TextView) adView.findViewById(R.id.native_title)).setText(cachedAd.getAdData().getTitle());
            ((InnerContainer) adView.findViewById(R.id.du_innercontainer)).bindTarget(adView, 1);
            // onLoadSuccess fires once per item, when the view is first built, not on every
            // display.
            if (adListener != null) {
                adListener.onLoadSuccess();
            }
        }
        // Attached once; later calls find it in its container and do nothing.
        if (container != null && adView.getParent() == null) {
            container.addView(adView);
            if (adListener != null) {
                adListener.onAdShow();
            }
            ReportHelper.reportAdShow(context, scene, getAdType(), getAdState());
        }
    }

    @Override
    public void resume() {
        display(false);
    }

    @Override
    public void pause() {
        // Removes the view from whatever parent holds it, which is not always the container stored
        // last.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    @Override
    public void setAdListener(NXADListener listener) {
        this.adListener = listener;
    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {
    }

    @Override
    public void setScene(String scene) {
        this.scene = scene;
    }
}
