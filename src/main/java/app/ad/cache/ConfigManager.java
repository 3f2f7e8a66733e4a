/*
 * Keeps the app's remote JSON configuration and answers lookups from it. The constructor restores
 * the last saved config from the "cf" preferences and starts IpLocator on a new thread when no
 * city is stored yet. fetchRemoteConfig downloads a new config on a background thread at most once
 * per refresh interval and passes it to saveConfig, which swaps configJson and persists both the
 * text and the check time. The getters read configJson and fall back to fixed defaults when it or
 * a key is absent.
 */
package app.ad.cache;

import app.config.Flags;
import app.util.AdLog;
import app.util.MiscUtil;

import android.content.Context;
import android.text.TextUtils;

import com.nx.sdk.coinad.manager.IDLoader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    /**
     * Created lazily by getInstance and reused on later calls.
     */
    public static ConfigManager instance;
    public Context appContext;
    public JSONObject configJson;
    public static String getTag(){
        return "ConfigManager";
    }
    public static ConfigManager getInstance(Context context){
        if (instance == null){
            instance = new ConfigManager(context);
        }
        return instance;
    }

    /**
     * 15 minutes is 900000 ms; the static block below cuts it to 300000 ms in debug builds.
     */
    public static long refreshInterval = 15 * 60 * 1000;
    static {
        if (Flags.debug){
            refreshInterval = 5 * 60 * 1000;
        }
    }
    /**
     * Zero means the persisted check time has not been read yet; fetchRemoteConfig loads it on
     * first use.
     */
    public long lastCheckTime = 0;
    /**
     * Base addresses of the config server, as settings so a test can point them at a local server.
     */
    public static String configBase = "https://config-host.example";
    public static String debugConfigBase = "https://debug.config-host.example";

    public ConfigManager(Context context){
        appContext = context.getApplicationContext();
        // A stored city means IpLocator has already succeeded once, so the look-up runs only until
        // that happens.
        if (TextUtils.isEmpty(appContext.getSharedPreferences("cf", Context.MODE_PRIVATE).getString("city", ""))){
            new Thread(new IpLocator(this)).start();
        }
        String config = appContext.getSharedPreferences("cf", Context.MODE_PRIVATE).getString("config", "");
        // Saved text that fails to parse leaves configJson null, so every getter returns its
        // default.
        if (!TextUtils.isEmpty(config)){
            try {
                configJson = new JSONObject(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Looks up the "appid" object keyed by the ad type as a string, e.g. type 1 reads key "1". A
     * missing key gives IDLoader's id, and a missing "appid" object throws and drops to the same
     * fallback.
     */
    public String getAppId(int adType){
        if (configJson != null){
            try {
                JSONObject appIds = configJson.getJSONObject("appid");
                String id = appIds.optString(String.valueOf(adType), IDLoader.getAPPID(adType));
                // The log shows "-1" when the config has no entry for this type, even though the
                // returned id is IDLoader's.
                AdLog.logDebug(getTag(), "Channel APPID: " + appIds.optString(String.valueOf(adType), "-1"));
                return id;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return IDLoader.getAPPID(adType);
    }

    public void fetchRemoteConfig(){
        if (lastCheckTime == 0) lastCheckTime = appContext.getSharedPreferences("cf", Context.MODE_PRIVATE).getLong("checktime", 0);
        // With a 900000 ms interval, a call 10 minutes after the last successful save returns here
        // without any request.
        if (System.currentTimeMillis() - lastCheckTime < refreshInterval){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Used unless the config.txt asset has non-blank text, which then names the file
                // after trimming.
                String cfPath = "cv22.json";
                String config = MiscUtil.readAssetText(appContext, "config.txt");
                if (!TextUtils.isEmpty(config)){
                    cfPath = config.trim();
                }
                AdLog.logDebug(getTag(), "Config File: " + cfPath);
                String base = Flags.debug ? debugConfigBase : configBase;
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(base + "/config/" + appContext.getPackageName() + "/" + cfPath)
                        .build();
                try (Response response = client.newCall(request).execute()) {
                    if (response != null){
                        if (response.body() != null){
                            String remoteConfig = response.body().string();
                            AdLog.logDebug(getTag(), "GET REMOTE CONFIG: " + remoteConfig);
                            // A body that is not valid JSON is dropped by saveConfig, so the check
                            // time stays old and the next call tries again.
                            saveConfig(remoteConfig);
                        }
                    }
                } catch (IOException e) {
                    AdLog.logError(getTag(), "GET REMOTE CONFIG FAIL...");
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Parses first so that only valid JSON replaces configJson or touches storage. Empty input and
     * parse errors return with nothing changed.
     */
    public final void saveConfig(String config){
        if (TextUtils.isEmpty(config)){
            return;
        }
        try {
            configJson = new JSONObject(config);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        appContext.getSharedPreferences("cf", Context.MODE_PRIVATE).edit().putLong("checktime", System.currentTimeMillis()).apply();
        appContext.getSharedPreferences("cf", Context.MODE_PRIVATE).edit().putString("config", config).apply();
        // Keeps the in-memory time in step with the stored one, so the throttle in
        // fetchRemoteConfig starts counting from this save.
        lastCheckTime = System.currentTimeMillis();
    }

    public JSONObject getCpuCache(){
        JSONObject cpucache = null;
        if (configJson != null){
            cpucache = configJson.optJSONObject("cpucache");
        }
        // Without a "cpucache" object the default maps keys "0" to "2" to 0 and key "3" to 100.
        if (cpucache == null) {
            cpucache = new JSONObject();
            try {
                cpucache.put("0", 0);
                cpucache.put("1", 0);
                cpucache.put("2", 0);
                cpucache.put("3", 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cpucache;
    }

    /**
     * Returns "" until IpLocator has stored a city.
     */
    public String getCity(){
        return appContext.getSharedPreferences("cf", Context.MODE_PRIVATE).getString("city", "");
    }

    /**
     * Returns 1 when there is no config or no "lockscreen" object. A "lockscreen" object without
     * "type" gives 0, because optInt defaults to 0.
     */
    public int getLockScreenType(){
        if (configJson == null){
            return 1;
        }
        JSONObject lockscreen = configJson.optJSONObject("lockscreen");
        if (lockscreen != null) {
            return lockscreen.optInt("type");
        }
        return 1;
    }
}
