/*
 * Robolectric test of AdCacheManager's first use, with a config whose ad requests all fail.
 */
package app.ad.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ad.bridge.BridgeAdCache;
import app.ads.NativeAdCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {

    /**
     * The first use starts the Pangle and GDT cache loads; both answer 'no ad', so nothing is
     * cached and fetchAd gives null.
     */
    @Test
    public void cachePreloadsAndStaysEmptyWithoutAds() {
        Application app = RuntimeEnvironment.getApplication();
        // One Pangle id (channel 0, type 1) and one GDT id (channel 1, type 11), so both caches
        // have an id to request with.
        ConfigManager.getInstance(app).saveConfig(
                "{\"appid\":{},\"adids\":{\"0\":{\"1\":[\"tt\"]},\"1\":{\"11\":[\"qq\"]}}}");
        // The singletons are cleared so getInstance builds new ones on this config instead of
        // reusing another test's.
        AdCacheManager.instance = null;
        BridgeAdCache.instance = null;
        NativeAdCache.instance = null;

        AdCacheManager manager = AdCacheManager.getInstance(app);
        // Already true before the looper runs, because the load starts inside getInstance.
        assertTrue(BridgeAdCache.getInstance(app).loading);
        // Runs the queued main-thread work, so both loads have answered before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(manager.fetchAd());
        assertFalse(BridgeAdCache.getInstance(app).loading);
        assertEquals(0, BridgeAdCache.getInstance(app).getCachedCount());
        // NativeAdCache counts its failed load once.
        assertEquals(1, NativeAdCache.getInstance(app).failCount);
        assertEquals(0, NativeAdCache.getInstance(app).getCacheSize());
    }
}
