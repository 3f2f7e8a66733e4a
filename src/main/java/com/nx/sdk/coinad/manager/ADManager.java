/*
 * Answers every ad query from the JSON held by ConfigManager, read again on each call and never
 * cached here. getPlaceOrder builds the channel list of a place, and isPlaceEnabled,
 * getFirstADChannel and getNextADChannel all rest on it. A caller walks a place by taking the
 * first channel, then asking for the next one until it gets -1. A missing config, section or key
 * gives a default instead of an error: an empty list, -1, "[]", or a channel that is on. The
 * single instance keeps only the application context.
 */
package com.nx.sdk.coinad.manager;

import app.ad.cache.ConfigManager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Channels, placements and ad ids as the remote config gives them. Channels: 0 Pangle, 1 GDT,
 * 2 Baidu, 3 Kuaishou, 4 own cache. Places: "1" native cache, "4" interstitial, "5" full-screen
 * video, "6" reward video, "7" splash, "8" banner.
 * <ul>
 * <li>"channels": {"2": false} switches a channel off; a channel not named stays on.</li>
 * <li>"places": {"7": [0, 2, 3]} is the channel order of a place; a place without a non-empty
 * order is off.</li>
 * <li>"adids": {"0": {"5": ["id"]}} lists the ad ids of a channel and ad type.</li>
 * <li>"cpuads": {"109": [...], "119": [...]} lists the banner code ids of Pangle and GDT.</li>
 * </ul>
 * The config is read on every call, so a newly fetched config applies at once.
 */
public class ADManager {

    /**
     * Built by the first getInstance call; later calls return it whatever context they pass.
     */
    public static ADManager instance;
    public Context appContext;

    public ADManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static ADManager getInstance(Context context) {
        if (instance == null) {
            instance = new ADManager(context);
        }
        return instance;
    }

    public JSONObject getConfig() {
        return ConfigManager.getInstance(appContext).configJson;
    }

    /**
     * Never null; empty when the config names no id for the channel and type.
     */
    public List<String> getAdID(int channel, int type) {
        List<String> ids = new ArrayList<>();
        JSONObject config = getConfig();
        // If no config has been fetched yet, no channel has any ids.
        if (config == null) {
            return ids;
        }
        JSONObject adIds = config.optJSONObject("adids");
        // A missing "adids" object and a missing channel entry both end here with the empty list.
        JSONObject channelIds = adIds == null ? null : adIds.optJSONObject(String.valueOf(channel));
        if (channelIds == null) {
            return ids;
        }
        JSONArray array = channelIds.optJSONArray(String.valueOf(type));
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // For example, {"0": {"5": ["a", "b"]}} under "adids" gives ["a", "b"] for
                // getAdID(0, 5).
                ids.add(array.optString(i));
            }
        }
        return ids;
    }

    public String getAPPID(int channel) {
        return ConfigManager.getInstance(appContext).getAppId(channel);
    }

    public boolean isChannelEnabled(int channel) {
        JSONObject config = getConfig();
        if (config == null || config.optJSONObject("channels") == null) {
            // With no config, or no "channels" object, every channel counts as on.
            return true;
        }
        // A channel with no key also stays on: {"channels": {"2": false}} turns off 2 and leaves
        // 0, 1, 3 and 4 on.
        return config.optJSONObject("channels").optBoolean(String.valueOf(channel), true);
    }

    public boolean isPlaceEnabled(String place) {
        // A place whose array exists but is empty counts as off, the same as a place that is not
        // named.
        return getPlaceOrder(place).size() > 0;
    }

    /**
     * The place's channels in config order; empty without config.
     */
    public List<Integer> getPlaceOrder(String place) {
        List<Integer> order = new ArrayList<>();
        JSONObject config = getConfig();
        if (config == null || config.optJSONObject("places") == null) {
            return order;
        }
        JSONArray array = config.optJSONObject("places").optJSONArray(place);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // An entry that is not a number becomes -1, the value the channel chain uses for
                // "no channel".
                order.add(array.optInt(i, -1));
            }
        }
        return order;
    }

    /**
     * -1 when the place has no channel.
     */
    public int getFirstADChannel(String place) {
        List<Integer> order = getPlaceOrder(place);
        return order.isEmpty() ? -1 : order.get(0);
    }

    /**
     * The channel after current in the place's order, or -1 when current is the last one or not
     * in the order. A channel met before current is never returned again, so following the chain
     * always ends at -1 (AdCacheManager.obtainAd and the fallbacks recurse on it).
     */
    public int getNextADChannel(int current, String place) {
        List<Integer> order = getPlaceOrder(place);
        // indexOf finds the first entry of current, so a repeated channel is always looked up from
        // its first position.
        int index = order.indexOf(current);
        if (index == -1) {
            return -1;
        }
        for (int i = index + 1; i < order.size(); i++) {
            int channel = order.get(i);
            // For example, with order [0, 2, 0, 3]: from 0 (index 0) the next is 2. From 2 (index
            // 1) the 0 at index 2 is skipped as already met, giving 3. From 3 the list ends,
            // giving -1.
            if (!order.subList(0, index + 1).contains(channel)) {
                return channel;
            }
        }
        return -1;
    }

    /**
     * JSON array text of the banner code ids for 109 (Pangle) or 119 (GDT); "[]" when none.
     */
    public String getCpuAdList(int type) {
        JSONObject config = getConfig();
        if (config == null || config.optJSONObject("cpuads") == null) {
            return "[]";
        }
        JSONArray array = config.optJSONObject("cpuads").optJSONArray(String.valueOf(type));
        // Returns the array's own JSON text, such as ["x","y"], for the caller to parse.
        return array == null ? "[]" : array.toString();
    }
}
