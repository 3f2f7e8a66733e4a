/*
 * Keeps a shared list of ready-to-use ad controllers drawn from five ad channels, numbered 0 to 4,
 * each backed by its own cache. fillCache picks channels at random by the per-channel percentages
 * in the config and asks obtainAd for a controller. When a channel has no stock, obtainAd triggers
 * that channel's refill at most once per 15 seconds and falls through to the next channel named by
 * ADManager. fetchAd hands out the oldest controller still under 20 minutes old, and refills the
 * list when none remains.
 */
package app.ad.cache;

import android.content.Context;

import app.ad.AdCache;
import app.ad.NativeAdView;
import app.ad.channel.NativeAdRenderer;
import app.ads.NativeAdCache;
import app.ads.NativeAdItem;
import app.util.AdLog;
import app.util.DisplayUtil;
import app.view.AdController;
import ad.adapter.CpuAdCache;
import ad.adapter.DuNativeAd;
import ad.bridge.BridgeAdCache;
import ad.bridge.NativeExpressAdHolder;

import com.nx.sdk.coinad.manager.ADManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告缓存管理器，支持多渠道广告缓存。
 * <p>该管理器负责根据配置预缓存多种渠道的广告，实现广告数据的预加载与复用。</p>
 *
 */
public class AdCacheManager {

    private static final String TAG = "AdCacheManager";

    /**
     * Created by the first getInstance call; later calls reuse it and ignore their context.
     */
    public static AdCacheManager instance;
    public Context context;
    /**
     * Controllers in the order added; fetchAd reads from index 0, so the oldest is served first.
     */
    public List<AdController> cache = new ArrayList<AdController>();
    /**
     * Maps channel keys "0" to "4" to a hit percentage; read once in the constructor and reread in
     * fillCache only while null.
     */
    public JSONObject config;
    /**
     * Per channel, when obtainAd last triggered its refill; used to space refills at least 15
     * seconds apart.
     */
    public Map<Integer, Long> lastCacheTimes = new HashMap<>();

    /**
     * 构造方法，初始化缓存并加载数据。
     *
     * @param context 上下文，使用应用级上下文。
     */
    public AdCacheManager(Context context) {
        this.context = context.getApplicationContext();
        this.config = ConfigManager.getInstance(this.context).getCpuCache();
        // The list is filled at construction, so the first fetchAd can already find ads.
        fillCache();
    }

    /**
     * 获取单例实例。
     *
     * @param context 上下文，会被转换为应用级上下文。
     * @return 返回缓存管理器的单例实例。
     */
    public static AdCacheManager getInstance(Context context) {
        // Lazy creation; the context only matters on the first call.
        if (instance == null) {
            instance = new AdCacheManager(context);
        }
        return instance;
    }

    /**
     * 从缓存中获取广告。
     *
     * @return 返回缓存中的广告控制器对象，如果没有可用广告则返回null。
     */
    public synchronized AdController fetchAd() {
        AdLog.logDebug(TAG, "Cache Size: " + cache.size());
        AdController controller = null;
        synchronized (cache) {
            if (cache != null && cache.size() > 0) {
                // Each stale head is dropped and the loop looks again, stopping at the first fresh
                // entry or an empty list.
                while (cache.size() > 0) {
                    AdController first = cache.get(0);
                    // 20 minutes is 1,200,000 ms; an ad cached 19 minutes ago is served, and one
                    // cached 21 minutes ago is removed.
                    if (System.currentTimeMillis() - first.getCacheTime() < 20L * 60L * 1000L) { //有效时间
                        AdLog.logDebug(TAG, "Cache Channel: " + first.getAdType());
                        controller = first;
                        break;
                    } else { //过期了
                        cache.remove(0);
                        AdLog.logDebug(TAG, "Cache Expired: " + first.getAdType() + "     " + first.getCacheTime() + "      " + (System.currentTimeMillis() - first.getCacheTime()));
                    }
                }
            }
            // When nothing fresh remains, the caller gets null this time and the list is refilled
            // for later calls.
            if (controller == null) {
                AdLog.logDebug(TAG, "CPUAD Cache Data is NULL, Start Caching");
                cache.clear();
                fillCache();
            } else {
                AdLog.logDebug(TAG, "RETURN CACHE AD TYPE: " + controller.getAdType());
                // The served controller leaves the list, so each one is handed out once.
                cache.remove(controller);
            }
        }
        return controller;
    }

    /**
     * 填充缓存中的广告数据。
     */
    public final void fillCache() {
        // Skips filling when channels 0 to 4 all report zero stock.
        if (isCacheEmpty()) { //所有广告源的缓存都为空时不再填充
            AdLog.logDebug(TAG, "ALL CHANNEL CACHE IS NULL, RETURN...");
            return;
        }
        // Up to 20 rounds, each adding at most one controller per channel; the size check runs
        // only at round start, so a list of 10 can still grow to 15.
        for (int i = 0; i < 20; i++) {
            if (cache.size() > 10) {
                break;
            }
            if (config == null) {
                config = ConfigManager.getInstance(context).getCpuCache();
            }
            for (int key = 0; key < 5; key++) {
                // A missing or zero key disables that channel for this round.
                int value = config.has(String.valueOf(key)) ? config.optInt(String.valueOf(key), 0) : 0; //获取频率
                if (value != 0) {
                    // p runs from 0 to 99, and p <= value gives odds of value+1 in 100: 50 hits 51
                    // times in 100, 100 or more always hits, and a negative value never hits.
                    int p = (int) (Math.random() * 100); //随机的百分比
                    boolean hit = value > 0 && p <= value; //按配置的百分比命中
                    if (hit) {
                        AdLog.logDebug(TAG, "AD CACHE ADDED: " + key);
                        AdController controller = obtainAd(key);
                        // obtainAd can return null, for example for an unknown type, and null is
                        // not stored.
                        if (controller != null) {
                            cache.add(controller);
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据广告类型获取特定广告对象。
     *
     * @param type 广告类型。
     * @return 广告控制器对象，若无可用广告则返回null。
     */
    public final AdController obtainAd(int type) {
        // -1 gives null, which ends the fallback recursion below.
        if (type == -1) {
            return null;
        }
        AdController controller = null;
        // With no stock in this channel, trigger its refill, then move to the channel ADManager
        // names next and retry there.
        if (getCachedCount(type) <= 0) {//如果所在的渠道本身没有存储缓存数据，就自动换开关打开的渠道
            Long lastTime = lastCacheTimes.get(type);
            // A refill of the same channel within 15,000 ms of the last one is skipped; for
            // example, a retry 5 s later only logs.
            if(lastTime != null && System.currentTimeMillis() - lastTime < 15000) {
                AdLog.logDebug(TAG, "Last Cache Time Too Close...");
            } else {
                switch (type) {
                    case 4:
                        AdCache.getInstance(context).refillIfNeeded();
                        lastCacheTimes.put(type, System.currentTimeMillis());
                        break;
                    case 2:
                        CpuAdCache.getInstance(context).refresh();
                        lastCacheTimes.put(type, System.currentTimeMillis());
                        break;
                    case 1:
                        NativeAdCache.getInstance(context).ensureCache();
                        lastCacheTimes.put(type, System.currentTimeMillis());
                        break;
                    case 0:
                        BridgeAdCache.getInstance(context).preload();
                        lastCacheTimes.put(type, System.currentTimeMillis());
                        break;
                    case 3:
                        app.ad.channel.AdCacheManager.getInstance(context).preload();
                        lastCacheTimes.put(type, System.currentTimeMillis());
                    default:
                        break;
                }
            }
            // The recursion ends only at a channel with stock or at -1.
            int newType = ADManager.getInstance(context).getNextADChannel(type, "1");
            AdLog.logDebug(TAG, "Channel: " + type + "  Cache Count is 0, Change To " + newType);
            AdLog.logDebug(TAG, "Channel: " + newType + "  Cache Count is " + getCachedCount(newType));
            return obtainAd(newType);
        }
        // Stock exists, so a fresh controller of the channel's type is built; any other type
        // leaves null.
        switch (type) {
            case 4:
                controller = new NativeAdView(context, 0.0F);
                break;
            case 0:
                controller = new NativeExpressAdHolder(context, 1);
                break;
            case 2:
                controller = new DuNativeAd(context);
                break;
            case 3:
                controller = new NativeAdRenderer(context, DisplayUtil.getScreenWidthDp(context));
                break;
            case 1:
                controller = new NativeAdItem(context, DisplayUtil.getScreenWidthDp(context));
                break;
            default:
                break;
        }
        return controller;
    }

    /**
     * 获取指定类型广告的缓存数量。
     *
     * @param type 广告类型。
     * @return 缓存中对应类型的广告数量。
     */
    public final int getCachedCount(int type) {
        // Each channel's count comes from its own singleton cache; any type outside 0 to 4 counts
        // as 0.
        int count = 0;
        switch (type) {
            case 3:
                count = app.ad.channel.AdCacheManager.getInstance(context).getCacheSize();
                break;
            case 0:
                count = BridgeAdCache.getInstance(context).getCachedCount();
                break;

            case 2:
                count = CpuAdCache.getInstance(context).getCacheSize();
                break;

            case 1:
                count = NativeAdCache.getInstance(context).getCacheSize();
                break;

            case 4:
                count = AdCache.getInstance(context).getCachedCount();
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * 检查所有广告类型的缓存是否为空。
     *
     * @return 如果所有类型的广告缓存均为空返回true，否则返回false。
     */
    public final boolean isCacheEmpty() {
        boolean isEmpty = true;
        // There is no early exit, so all five channels are queried even after a non-empty one is
        // found.
        for (int i = 0; i < 5; i++) {
            if (getCachedCount(i) > 0) {
                isEmpty = false;
            }
        }
        return isEmpty;
    }
}
