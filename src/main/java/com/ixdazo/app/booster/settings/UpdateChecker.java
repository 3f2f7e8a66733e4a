/*
 * Asks an update server, over blocking OkHttp calls, whether the app should prompt for an update.
 * fetchVersionCode fetches the latest version code; isNeedUpdate compares it with the installed
 * code and with the last code recorded in AppConfig, using AppConfig's need_show flag to decide on
 * a repeat prompt. fetchUpdateInfo fetches the download URL, weight, version code and optional
 * text for the dialog. Network and parse failures are caught: the version call yields 0 and the
 * info call an UpdateInfo holding whatever fields were filled. Every request executes
 * synchronously, so calls must stay off the main thread.
 */
package com.ixdazo.app.booster.settings;

import android.content.Context;
import android.util.Log;

import com.ixdazo.app.booster.model.UpdateInfo;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.util.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    /**
     * Static yet set by the private constructor, so it keeps the context from the first
     * getInstance call; fetchUpdateInfo builds its query parameters from it.
     */
    private static Context appContext;
    private static final String TAG = "UpdateChecker";
    private static UpdateChecker instance;
    /** The update server's base address: a setting, so that tests point it at this machine. */
    public static String baseUrl = "https://update-server.example";

    private UpdateChecker(Context context){
        this.appContext = context;
    }

    public static synchronized UpdateChecker getInstance(Context context){
        if(instance == null){
            instance = new UpdateChecker(context);


        }
        return instance;
    }


    private OkHttpClient createHttpClient() {
        OkHttpClient client = new OkHttpClient();

        // A new client for each request, with a 5 s connect timeout and a 10 s read timeout.
        return client.newBuilder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    }


    public boolean isNeedUpdate(Context context) {
        // Blocks on the network; a failed fetch returns 0, and an installed version code of 0 or
        // more is never below 0, so the answer is then false.
        int serviceVersion = fetchVersionCode(context);
        int lastCheckVersion = AppConfig.getInstance(context).getLastCheckVersion();
        int curVersion = AppUtils.getVersionCode(context);
        //TODO 注意 等于版本号不算更新
        boolean isNeedUpdate = true;
        // Example: installed 10, server 12, last recorded 11, so 12 > 11 records 12, clears
        // need_show and returns true; a later check while the server still says 12 takes the inner
        // else branch and obeys need_show.
        if ((curVersion < serviceVersion)) {
            // 检测到更新版本
            if (serviceVersion > lastCheckVersion) {
                // 比之前检测到的版本更新
                AppConfig.getInstance(context).setLastCheckVersion(serviceVersion);
                // With the key removed, isNeedShow yields true again, so a newer server version
                // overrides an earlier checkbox choice in the dialog.
                AppConfig.getInstance(context).clearNeedShow();
            } else {
                // 不是新版本更新,看是否需要显示
                if (!AppConfig.getInstance(context).isNeedShow()) {
                    isNeedUpdate = false;
                }
            }
        } else {
            isNeedUpdate = false;
        }


        if (DebugConfig.DEBUG) {
            Log.d(TAG, "isNeedUpdate:" + isNeedUpdate + ",lastCheckVersion:" + lastCheckVersion +
                    ",checkVc:" + serviceVersion);
        }
        return isNeedUpdate;
    }


    public int fetchVersionCode(Context context) {
        OkHttpClient client = createHttpClient();
        // The package segment of the path is fixed text, not read from the context.
        String url = baseUrl + "/open/api/v1/gau/com.nxtools.app.cn3.booster/ver/code";
        Request request = new Request.Builder().url(url).build();

        Response response = null;
        try {
            // execute blocks until a response arrives or an IOException is thrown, and an
            // IOException leaves response null.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null && response.isSuccessful()) {
            // A body that cannot be read stays empty, which the parser below rejects.
            String body = "";
            try {
                // string() reads the whole body and closes it, so the success path needs no
                // separate close.
                body = response.body().string();
                if (DebugConfig.DEBUG) {
                    Log.d(TAG, "isNeedUpdate result:" + body);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Expects msg "OK" and a data object; a missing versionName throws and the method
                // returns 0, although only versionCode is returned.
                JSONObject jsonObject = new JSONObject(body);
                String msg = jsonObject.getString("msg");
                if ("OK".equals(msg)) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    data.getString("versionName");
                    return data.getInt("versionCode");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response != null) {
            // Unsuccessful responses are closed here because their body is never read.
            response.close();
        }
        return 0;
    }

    public UpdateInfo fetchUpdateInfo() {
        UpdateInfo info = new UpdateInfo();
        Map<String, String> map = new HashMap<>();
        // vn and vc describe the installed build; HashMap iteration decides their order in the
        // query string.
        map.put("vn", AppUtils.getVersionName(this.appContext));
        map.put("vc", String.valueOf(AppUtils.getVersionCode(this.appContext)));
        String url = baseUrl + "/open/api/v1/gau/com.nxtools.app.cn3.booster/ver/info" +
                buildQueryString(this.appContext, map);
        OkHttpClient client = createHttpClient();
        Request request = new Request.Builder().url(url).build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null && response.isSuccessful()) {
            // A body that cannot be read stays empty, which the parser below rejects.
            String body = "";
            try {
                body = response.body().string();
                if (DebugConfig.DEBUG) {
                    Log.d(TAG, "update weight:" + body);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject(body);
                String msg = jsonObject.getString("msg");
                if ("OK".equals(msg)) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Fields are filled one at a time, so a JSONException midway leaves earlier
                    // ones set; downloadUrl, weight and versionCode are required, title and
                    // message optional.
                    info.downloadUrl = data.getString("downloadUrl");
                    info.weight = data.getInt("weight");
                    info.versionCode = data.getInt("versionCode");
                    if (data.has("title")) {
                        info.title = data.getString("title");
                    }
                    if (data.has("message")) {
                        info.message = data.getString("message");
                    }
                    // Throws IllegalStateException, which is not caught here, if AppConfig was
                    // never created.
                    info.needShow = AppConfig.requireInstance().isNeedShow();
                    Log.d(TAG, info.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();

                return info;
            }
        } else if (response != null) {
            response.close();
        }
        return info;
    }

    private String buildQueryString(Context context, Map<String, String> params) {

        StringBuffer buffer = new StringBuffer();
        // A fixed first pair, then "&key=value" per entry with values appended verbatim and a null
        // value leaving "key=". Example: vn 1.2 and vc 12 give "?heihei=heiheihei&vn=1.2&vc=12",
        // in HashMap order.
        buffer.append("?heihei=");
        buffer.append("heiheihei");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            buffer.append("&");
            buffer.append(entry.getKey());
            buffer.append("=");

            if (entry.getValue() != null) {
                buffer.append(entry.getValue());
            }
        }
        return buffer.toString();
    }
}
