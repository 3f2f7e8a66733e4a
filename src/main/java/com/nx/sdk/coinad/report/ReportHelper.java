/*
 * Builds a parameter map for each kind of event and hands it, with an event name, to the app's
 * analytics class; nothing is queued or kept here. Ad shows and clicks share reportAd, request
 * results share reportRequest, and the plain events pass only a name. Only reportSelfFirstStart
 * keeps state, one flag in the "cf" preferences.
 */
package com.nx.sdk.coinad.report;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad SDK's reports. They go out through the app's analytics (settings.ReportHelper).
 */
public class ReportHelper {

    /**
     * An ad network event ("Show", "Click") with the channel and the ids it came from.
     */
    public static void reportMrad(Context context, String event, int channel, String appId, String posId) {
        // Every network event goes under the one name "mrad"; the event itself travels as the
        // "event" parameter.
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("channel", channel);
        params.put("appid", appId);
        params.put("posid", posId);
        com.ixdazo.app.booster.settings.ReportHelper.reportEventWithParams(context, "mrad", params);
    }

    public static void reportAdShow(Context context, String scene, int type, int state) {
        // type and state are whatever the ad reports; TtBridgeAd, for example, passes 0 and 109.
        reportAd(context, "ad_show", scene, type, state);
    }

    public static void reportAdClick(Context context, String scene, int type, int state) {
        reportAd(context, "ad_click", scene, type, state);
    }

    /**
     * A show and a click differ only in the event name; both carry scene, type and state.
     */
    private static void reportAd(Context context, String event, String scene, int type, int state) {
        Map<String, Object> params = new HashMap<>();
        params.put("scene", scene);
        params.put("type", type);
        params.put("state", state);
        com.ixdazo.app.booster.settings.ReportHelper.reportEventWithParams(context, event, params);
    }

    public static void reportRequestSuccess(Context context, int channel, int type) {
        reportRequest(context, "ad_request_success", channel, type);
    }

    public static void reportRequestFailed(Context context, int channel, int type) {
        reportRequest(context, "ad_request_failed", channel, type);
    }

    /**
     * Carries no scene, only channel and type.
     */
    private static void reportRequest(Context context, String event, int channel, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", channel);
        params.put("type", type);
        com.ixdazo.app.booster.settings.ReportHelper.reportEventWithParams(context, event, params);
    }

    /**
     * A feature shown or used, e.g. "home_show" or "lockscreen_show".
     */
    public static void reportFunc(Context context, String func) {
        com.ixdazo.app.booster.settings.ReportHelper.reportEvent(context, func);
    }

    public static void reportEvent(Context context, String event) {
        com.ixdazo.app.booster.settings.ReportHelper.reportEvent(context, event);
    }

    /**
     * Reported once per install: the "cf" preference "self_first_start" remembers it was sent.
     */
    public static void reportSelfFirstStart(Context context) {
        if (context.getSharedPreferences("cf", Context.MODE_PRIVATE).getBoolean("self_first_start", false)) {
            return;
        }
        // The flag is written before the event goes out, so a later call returns early even if
        // this report throws.
        context.getSharedPreferences("cf", Context.MODE_PRIVATE).edit().putBoolean("self_first_start", true).apply();
        com.ixdazo.app.booster.settings.ReportHelper.reportEvent(context, "self_first_start");
    }
}
