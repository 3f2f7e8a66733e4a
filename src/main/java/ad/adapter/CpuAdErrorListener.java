/*
 * Logs each event of a news-row ad with the row's current adapter position, and acts only on an
 * error. On an error it fetches a cached ad from AdCacheManager and shows it in the row's
 * container. It hides the row's image and container when the cache returns nothing or when the
 * cached ad fails too. The context and scene come from the fragment, reached through the adapter.
 */
package ad.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ad.cache.AdCacheManager;
import app.view.AdController;
import app.util.AdLog;
import com.nx.sdk.coinad.duad.DUNativeCpuTabFragment;
import com.nx.sdk.coinad.listener.NXADListener;

/**
 * Listener for du cpu ad events; on error it shows a cached ad instead.
 **/
public class CpuAdErrorListener implements NXADListener {

    public final DUNativeCpuTabFragment.NewsAdapter adapter;
    public final DUNativeCpuTabFragment.NewsViewHolder viewHolder;
    public final ImageView imageView;
    public final ViewGroup container;

    public CpuAdErrorListener(DUNativeCpuTabFragment.NewsAdapter adapter,
                              DUNativeCpuTabFragment.NewsViewHolder viewHolder,
                              ImageView imageView, ViewGroup container) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.imageView = imageView;
        this.container = container;
    }

    /**
     * Each position is read when its event arrives, so it follows the holder to whatever row it is
     * bound to now, and it is RecyclerView.NO_POSITION (-1) when no position is available.
     */
    @Override
    public void onADReady() {
        // Nothing else to do
        AdLog.logDebug(DUNativeCpuTabFragment.TAG, "CPUADCacheManager Ready " + viewHolder.getAdapterPosition());
    }

    @Override
    public void onAdClicked() {
        AdLog.logDebug(DUNativeCpuTabFragment.TAG, "CPUADCacheManager onAdClicked " + viewHolder.getAdapterPosition());
    }

    @Override
    public void onAdClosed() {
        AdLog.logDebug(DUNativeCpuTabFragment.TAG, "CPUADCacheManager onAdClosed " + viewHolder.getAdapterPosition());
    }

    @Override
    public void onAdShow() {
        AdLog.logDebug(DUNativeCpuTabFragment.TAG, "CPUADCacheManager onAdShow " + viewHolder.getAdapterPosition());
    }

    @Override
    public void onError() {
        AdLog.logDebug(DUNativeCpuTabFragment.TAG, "CPUADCacheManager ERROR " + viewHolder.getAdapterPosition());

        // A null result means no cached ad is available. Every error makes its own fetch.
        AdController adController = AdCacheManager.getInstance(adapter.fragment.mContext).fetchAd();

        if (adController == null) {
            imageView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        } else {
            // show the cached ad instead
            adController.setScene(adapter.fragment.mFrom);
            // The replacement listener ignores every event except an error, which hides the same
            // two views as the no-cache branch.
            adController.setAdListener(new NXADListener() {
                @Override
                public void onADReady() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdShow() {

                }

                @Override
                public void onError() {
                    // viewHolder, imageView and container here are the outer listener's fields, so
                    // this hides the views of the same row whose ad failed first.
                    AdLog.logDebug(DUNativeCpuTabFragment.TAG, "CPUADCacheManager ERROR  AGAIN " + viewHolder.getAdapterPosition());

                    imageView.setVisibility(View.GONE);
                    container.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFail() {
                }

                @Override
                public void onLoadSuccess() {
                }
            });
            // show comes before resume: as with DuNativeAd, show stores the container and resume
            // builds and attaches the view.
            adController.show(container);
            adController.resume();
        }
    }

    @Override
    public void onLoadFail() {
        AdLog.logDebug(DUNativeCpuTabFragment.TAG, "CPUADCacheManager FAIL " + viewHolder.getAdapterPosition());
    }

    @Override
    public void onLoadSuccess() {
        AdLog.logDebug(DUNativeCpuTabFragment.TAG, "CPUADCacheManager onLoadSuccess " + viewHolder.getAdapterPosition());
    }
}
