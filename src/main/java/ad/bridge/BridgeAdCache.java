/*
 * Keeps one lazily created FIFO list of loaded express ads for the whole process. The first
 * getInstance call builds the cache and immediately sends a request. The loading flag lets only
 * one request run at a time, and either SDK callback clears it. Loaded ads are appended under a
 * lock on the list, and takeCachedItem removes from the front under the same lock, so ads come out
 * in the order they loaded.
 */
package ad.bridge;

import android.content.Context;

import app.account.TTAdManagerHolder;
import app.util.AdLog;
import app.util.DisplayUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel 0's cache of Pangle native express ads (type 1) for the carousel. preload() asks for
 * three ads unless a request is running; NativeExpressAdHolder takes one at a time.
 */
public class BridgeAdCache {
    private static final String TAG = "BridgeAdCache";

    public static BridgeAdCache instance;
    public Context context;
    public List<Item> cache = new ArrayList<>();
    public boolean loading;

    public static BridgeAdCache getInstance(Context context) {
        if (instance == null) {
            instance = new BridgeAdCache(context);
        }
        return instance;
    }

    public BridgeAdCache(Context context) {
        // Keeps the application context, so the long-lived singleton never holds an Activity, even
        // when getInstance is called with one.
        this.context = context.getApplicationContext();
        // Like NativeAdCache, the first use starts filling the cache.
        preload();
    }

    public void preload() {
        if (loading) {
            return;
        }
        // Only the first id configured for channel 0, type 1 is used; without one nothing is asked.
        List<String> ids = ADManager.getInstance(context).getAdID(0, 1);
        if (ids == null || ids.isEmpty()) {
            AdLog.logDebug(TAG, "NO AD ID, NOTHING TO CACHE");
            return;
        }
        // Set only after the id check, so a missing id leaves the flag clear and a later preload()
        // tries again.
        loading = true;
        // Asks for three ads as wide as the screen in dp; for example, 1080 px at density 3.0
        // gives 360. Deep links are allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ids.get(0))
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(DisplayUtil.getScreenWidthDp(context), 0)
                .build();
        TTAdNative adNative = TTAdManagerHolder.getAdManager().createAdNative(context);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Clearing the flag lets the next preload() send a new request; this method
                // retries nothing itself.
                loading = false;
                AdLog.logError(TAG, "CACHE LOAD ERROR: " + code + ", " + message);
                ReportHelper.reportRequestFailed(context, 0, 1);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                loading = false;
                // A null batch adds nothing and reports no success. An empty list passes this
                // check, adds nothing and still reports success.
                if (list == null) {
                    return;
                }
                // The whole batch gets one cache time, so it goes stale together.
                long now = System.currentTimeMillis();
                synchronized (cache) {
                    for (TTNativeExpressAd ad : list) {
                        Item item = new Item();
                        item.cachedAt = now;
                        item.adData = ad;
                        cache.add(item);
                    }
                }
                ReportHelper.reportRequestSuccess(context, 0, 1);
            }
        });
    }

    /**
     * Removes and returns the oldest cached ad, or null when the cache is empty.
     */
    public Item takeCachedItem() {
        synchronized (cache) {
            // Removing index 0 hands out the oldest ad. If a batch of three loads and then another
            // batch of three, all of the first batch's ads come out before any of the second's.
            return cache.isEmpty() ? null : cache.remove(0);
        }
    }

    public int getCachedCount() {
        // Counts every ad in the list however long ago it was cached; cachedAt is not checked
        // here.
        return cache.size();
    }

    /**
     * One cached ad and the time it was cached, in ms.
     */
    public static class Item {
        public long cachedAt;
        public TTNativeExpressAd adData;
    }
}
