/*
 * Starts the coin-ad SDK against a MockWebServer and checks that the remote config it fetches ends
 * up parsed in CoinAD and ADManager and stored in the "cf" preferences. A second test then checks
 * FuncLimitChecker against a saved config. The SDK's singletons are static fields, so the first
 * test clears them and calls CoinAD.init again once the config and IP-lookup base URLs point at
 * the mock server.
 */
package com.nx.sdk.coinad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.ad.cache.ConfigManager;
import app.ad.cache.IpLocator;

import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.nx.sdk.coinad.activity.ActivityMonitor;
import com.nx.sdk.coinad.keepalive.KeepAliveManager;
import com.nx.sdk.coinad.manager.ADManager;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoinADTest {

    /** Starting the SDK fetches the config file named by assets/config.txt, stores it and reads it. */
    @Test
    public void initFetchesStoresAndReadsRemoteConfig() throws Exception {
        // Functions limited with time 60, and place "7" with channels [2, 0], whose first entry
        // getFirstADChannel is expected to return.
        final String config = "{\"func\":{\"limited\":true,\"time\":60},\"places\":{\"7\":[2,0]}}";
        MockWebServer server = new MockWebServer();
        // The config path gets the config; every other request, such as the IP lookup, gets a
        // small success body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/config/")) {
                    return new MockResponse().setBody(config);
                }
                return new MockResponse().setBody("{\"status\":\"success\",\"city\":\"Test\"}");
            }
        });
        server.start();
        try {
            // The trailing slash is stripped, so a path appended to the base that starts with a
            // slash keeps a single one.
            String base = server.url("").toString().replaceAll("/$", "");
            ConfigManager.configBase = base;
            IpLocator.baseUrl = base;
            // start again, as BoostApplication does, now that the hosts point at the server
            CoinAD.instance = new CoinAD();
            ActivityMonitor.instance = null;
            KeepAliveManager.instance = null;
            ConfigManager.instance = null;
            ADManager.instance = null;
            Application app = RuntimeEnvironment.getApplication();
            CoinAD.init(app);

            RecordedRequest request;
            // Other requests may come first, so requests are taken until the config one arrives; a
            // null after 5 s fails the test.
            do {
                request = server.takeRequest(5, TimeUnit.SECONDS);
                assertNotNull(request);
            } while (!request.getPath().startsWith("/config/"));
            // The config file's path includes the app's package name.
            assertEquals("/config/" + app.getPackageName() + "/cv22.json", request.getPath());
            // the parsed copy is set before the text is stored
            for (int i = 0; i < 300 && app.getSharedPreferences("cf", Context.MODE_PRIVATE)
                    .getString("config", "").isEmpty(); i++) {
                // Polls at most 300 times, about 30 s in all, and stops as soon as the stored text
                // is non-empty.
                Thread.sleep(100);
            }

            assertTrue(CoinAD.getInstance().isFuncLimited());
            assertEquals(60, CoinAD.getInstance().funcLimitedTime());
            assertEquals(2, ADManager.getInstance(app).getFirstADChannel("7"));
            assertEquals(config, app.getSharedPreferences("cf", Context.MODE_PRIVATE).getString("config", ""));
        } finally {
            server.shutdown();
        }
    }

    /** Without config nothing is limited; a server limit time limits functions after the first start. */
    @Test
    public void functionLimitGateFollowsServerTime() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance(app).setFirstStartTime(System.currentTimeMillis());
        // With no config saved yet, the gate reports not limited.
        assertFalse(FuncLimitChecker.checkFunctionLimited(app));

        // A config holding only a time of 3600, with no "limited" key, is enough to turn the gate
        // on with the first start just set.
        ConfigManager.getInstance(app).saveConfig("{\"func\":{\"time\":3600}}");

        assertTrue(FuncLimitChecker.checkFunctionLimited(app));
    }
}
