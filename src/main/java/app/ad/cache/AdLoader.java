/*
 * Wraps one interaction express ad holder: the constructor builds it with the application context,
 * routes its events through internalListener and starts loading at once. internalListener forwards
 * each event to adListener and reports shows and clicks with posId. It calls callback.onAdFinished
 * when the ad fails to load, errors, is clicked or is closed.
 */
package app.ad.cache;

import android.content.Context;

import ad.bridge.InteractionExpressAdHolder;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.report.ReportHelper;

public class AdLoader {

    public static AdLoader instance;
    public Context context;

    public InteractionExpressAdHolder loader;

    public NXADListener adListener;

    /**
     * Set on the first onAdShow and never reset, so adListener sees at most one show per loader.
     */
    public boolean shown = false;
    /**
     * Sent with every show and click report; empty unless assigned from outside.
     */
    public String posId = "";

    public AdCallback callback;

    public AdLoader(Context context) {
        this.context = context.getApplicationContext();
        loader = new InteractionExpressAdHolder(this.context);
        // internalListener is a field initializer, and Java runs those before the constructor
        // body, so it is already set here even though it is declared below.
        loader.listener = internalListener;
        loader.load(this.context);
    }

    public NXADListener internalListener = new NXADListener() {
        @Override
        public void onLoadSuccess() {
            if (adListener != null) {
                adListener.onLoadSuccess();
            }
        }

        @Override
        public void onLoadFail() {
            if (adListener != null) {
                adListener.onLoadFail();
            }
            if (callback != null) {
                callback.onAdFinished();
            }
        }

        @Override
        public void onError() {
            if (adListener != null) {
                adListener.onError();
            }
            if (callback != null) {
                callback.onAdFinished();
            }
        }

        @Override
        public void onAdShow() {
            // The report goes out on every show callback, unlike the forwarded onAdShow.
            ReportHelper.reportAdShow(context, posId, loader.getAdType(), loader.getAdState());
            if (!shown) {
                shown = true;
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }
        }

        @Override
        public void onAdClicked() {
            ReportHelper.reportAdClick(context, posId, loader.getAdType(), loader.getAdState());
            if (adListener != null) {
                adListener.onAdClicked();
            }
            if (callback != null) {
                callback.onAdFinished();
            }
        }

        @Override
        public void onAdClosed() {
            if (adListener != null) {
                adListener.onAdClosed();
            }
            if (callback != null) {
                callback.onAdFinished();
            }
        }

        @Override
        public void onADReady() {

        }
    };

    public interface AdCallback {
        void onAdFinished();
    }


}
