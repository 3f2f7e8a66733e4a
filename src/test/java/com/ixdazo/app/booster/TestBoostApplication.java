/*
 * Sets the network hosts and resets the static singletons, then hands over to the real startup in
 * super.onCreate. Each Robolectric test thus begins with objects built for its own Application.
 */
package com.ixdazo.app.booster;

import app.ad.cache.AdCacheManager;
import app.ad.cache.ConfigManager;
import app.ad.cache.IpLocator;

import android.support.v4.content.FileProvider;

import com.ixdazo.app.booster.settings.UpdateChecker;
import com.nx.sdk.coinad.CoinAD;
import com.nx.sdk.coinad.activity.ActivityMonitor;
import com.nx.sdk.coinad.keepalive.KeepAliveManager;
import com.nx.sdk.coinad.manager.ADManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's Application with the remote-config, IP look-up and update hosts set to this machine,
 * where nothing listens (requests fail at once), so a test that starts the app reaches no named
 * host.
 * The ad SDK's singletons are dropped first: those of an earlier test hold that test's
 * Application.
 */
public class TestBoostApplication extends BoostApplication {

    /**
     * AppStart's runner writes this same value into the sandbox's copies of the classes.
     */
    public static final String NO_SERVER = "http://127.0.0.1:1";

    @Override
    public void onCreate() {
        // Every assignment comes before super.onCreate, so the startup code reads the new values.
        ConfigManager.configBase = NO_SERVER;
        ConfigManager.debugConfigBase = NO_SERVER;
        IpLocator.baseUrl = NO_SERVER;
        UpdateChecker.baseUrl = NO_SERVER;
        // CoinAD gets a fresh instance, while the other singletons are set to null.
        CoinAD.instance = new CoinAD();
        ActivityMonitor.instance = null;
        KeepAliveManager.instance = null;
        ConfigManager.instance = null;
        ADManager.instance = null;
        AdCacheManager.instance = null;
        // FileProvider keeps each authority's roots for the process; every test has its own folders.
        try {
            // Reads FileProvider's private static cache by its field name. If the lookup fails,
            // the Application's start fails with IllegalStateException instead of going on with
            // the roots of an earlier test.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
