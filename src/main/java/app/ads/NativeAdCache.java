/*
 * Keeps a process-wide cache of native ads for ad type 1, slot 11, and refills it in the
 * background. The constructor takes the first position id from ADManager and starts a fill.
 * requestAd posts a load to TaskExecutor when the cache is empty, and adListener adds each
 * returned ad with its load time. pollAd hands out and removes the first ad under 20 minutes old,
 * and clears stale ones. The loading flag and the fail counters are shared between these paths and
 * decide when another request may start.
 */
package app.ads;

import com.ixdazo.app.booster.task.TaskExecutor;
import app.util.AdLog;

import android.content.Context;

import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.report.ReportHelper;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeAdCache {
    public static NativeAdCache instance;

    public Context appContext;
    public String posId;
    public String appId;
    /**
     * Each load builds a new NativeUnifiedAD, so this holds only the latest request.
     */
    public NativeUnifiedAD nativeAd;
    public List<CachedAd> cache = new ArrayList<>();
    /**
     * Set by loadAd and cleared by either listener callback, so it also blocks the delayed retry
     * while a request is still in flight.
     */
    public boolean loading = false;
    public long lastFailTime = 0;
    /**
     * Consecutive no-fill results, reset to 0 by any successful load.
     */
    public int failCount = 0;
    /**
     * Number of ads asked for in each load.
     */
    public int adCount = 3;

    public static NativeAdCache getInstance(Context context){
        if (instance == null){
            instance = new NativeAdCache(context);
        }
        return instance;
    }
    public NativeAdCache(Context context){
        appContext = context.getApplicationContext();
        List<String> posIds = ADManager.getInstance(appContext).getAdID(1, 11);
        // Without a position id, posId and appId stay null and nothing is loaded from here.
        if (posIds != null && !posIds.isEmpty()) {
            posId = posIds.get(0);
            appId = ADManager.getInstance(appContext).getAPPID(1);
            ensureCache();
        }
    }

    public void ensureCache(){
        if (getCacheSize() > 0){
            return;
        }
        // Loads stop after 10 straight failures, and a further request may start only once 180000
        // ms have passed since the last one. For example, with failCount 12, a call 2 minutes
        // after the last failure does nothing.
        if (failCount < 10 || System.currentTimeMillis() - lastFailTime > 3 * 60 * 1000){
            requestAd();
        }
    }

    public int getCacheSize(){
        if (cache == null){
            return 0;
        }
        return cache.size();
    }

    public final void requestAd(){
        if (getCacheSize() > 0){
            return;
        }
        // Runs the load on TaskExecutor while holding the cache lock, so it cannot overlap the
        // add/remove work in pollAd.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                synchronized (cache){
                    if (!loading){
                        loadAd();
                    }
                    // Retry once later if no load is running by then
                    TaskExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!loading){
                                loadAd();
                            }
                        }
                    }, 5000);
                }
            }
        });
    }


    /**
     * Ads older than 1200000 ms are skipped.
     */
    public synchronized CachedAd pollAd(){
        CachedAd ad = null;
        synchronized (cache) {
            if (cache != null && cache.size() > 0) {
                Iterator<CachedAd> iterator = cache.iterator();
                // Take the first ad cached less than 20 minutes ago
                while (iterator.hasNext()) {
                    ad = iterator.next();
                    if (System.currentTimeMillis() - ad.timestamp < 20 * 60 * 1000) {

                        break;
                    }
                    // Reset so that an expired last entry does not leave ad set when the loop
                    // ends.
                    ad = null;
                }
            }
            if (ad == null) {
                AdLog.logDebug(getTag(), "QQ AD Cache Data is NULL, Start Caching");
                // Clearing stale ads empties the cache, so the requestAd call below is not skipped
                // by its size check.
                cache.clear();
                if (failCount < 10 || System.currentTimeMillis() - lastFailTime > 3 * 60 * 1000) {
                    requestAd();
                }
            } else {
                // A fresh ad is removed before it is returned, so each cached ad is handed out at
                // most once.
                AdLog.logDebug(getTag(), "CACHE DATA: " + ad.getAdData().getTitle());
                cache.remove(ad);
                AdLog.logDebug(getTag(), "CACHE SIZE: " + cache.size());
            }
        }
        return ad;
    }

    public NativeADUnifiedListener adListener = new NativeADUnifiedListener() {
        @Override
        public void onADLoaded(List<NativeUnifiedADData> list) {
            // An empty list changes neither the counters nor loading, so loading stays true until
            // a later callback clears it.
            if (list == null || list.isEmpty()){
                AdLog.logError(getTag(), "ERROR: AD LIST IS EMPTY");
                return;
            }
            AdLog.logDebug(getTag(), "CACHE AD SIZE: " + list.size());
            for (int i = 0; i < list.size(); i ++) {
                CachedAd ad = new CachedAd();
                // All ads in one batch share roughly the same timestamp, so they all go stale
                // together 20 minutes later.
                ad.timestamp = System.currentTimeMillis();
                ad.adData = list.get(i);
                cache.add(ad);
            }
            failCount = 0;
            loading = false;
            ReportHelper.reportRequestSuccess(appContext, 1, 11);
        }

        @Override
        public void onNoAD(AdError error) {
            AdLog.logError(getTag(),"ERROR CODE: " + error.getErrorCode() + "       MSG: " + error.getErrorMsg());
            // The failure time starts the 3-minute wait that lets requests go on after 10
            // failures.
            lastFailTime = System.currentTimeMillis();
            failCount ++;
            loading = false;
            ReportHelper.reportRequestFailed(appContext, 1, 11);
        }
    };

    public static String getTag(){
        return "NativeAdCache";
    }

    /**
     * posId and appId must already be set, which the constructor does only when a position id
     * exists.
     */
    public void loadAd(){
        loading = true;
        nativeAd = new NativeUnifiedAD(appContext, appId, posId, adListener);
        // Video length is limited to the range from 5 to 60 seconds.
        nativeAd.setVideoADContainerRender(1);
        nativeAd.setVideoPlayPolicy(VideoOption.VideoPlayPolicy.AUTO);
        //设置视频播放的最小时长
        nativeAd.setMinVideoDuration(5);
        //设置视频播放的最大时长
        nativeAd.setMaxVideoDuration(60);
        nativeAd.loadData(adCount);//加载广告
    }
}
