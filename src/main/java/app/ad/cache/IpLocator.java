/*
 * Runs one look-up against a public web service on the thread ConfigManager starts, and saves the
 * result in the "cf" preferences. Nothing is stored unless the JSON reply has status "success".
 * Then the whole reply goes under "uinfo", and a non-empty city goes under "city". ConfigManager
 * checks that key to decide whether to run this look-up again.
 */
package app.ad.cache;

import app.util.AdLog;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IpLocator implements Runnable{
    public final ConfigManager configManager;
    /**
     * Base address of the look-up service, as a setting so a test can point it at a local server.
     */
    public static String baseUrl = "http://ip-api.com";
    public IpLocator(ConfigManager configManager){
        this.configManager = configManager;
    }

    @Override
    public void run() {

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(baseUrl + "/json")
                .build();
        // On an IO error or a reply without "success", nothing is written. The city stays empty,
        // so the next ConfigManager constructed starts another look-up.
        try (Response response = client.newCall(request).execute()) {
            if (response != null){
                if (response.body() != null){
                    String config = response.body().string();
                    AdLog.logDebug(ConfigManager.getTag(), "GET REMOTE CONFIG: " + config);
                    try {
                        JSONObject json = new JSONObject(config);
                        if (json.optString("status", "").equals("success")){
                            configManager.appContext.getSharedPreferences("cf", Context.MODE_PRIVATE).edit().putString("uinfo", config).apply();
                            String city = json.optString("city", "");
                            // A successful reply with no city saves "uinfo" only, so the look-up
                            // is repeated later.
                            if (!TextUtils.isEmpty(city)) {
                                configManager.appContext.getSharedPreferences("cf", Context.MODE_PRIVATE).edit().putString("city", city).apply();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            AdLog.logError(ConfigManager.getTag(), "GET REMOTE CONFIG FAIL...");
            e.printStackTrace();
        }
    }
}
