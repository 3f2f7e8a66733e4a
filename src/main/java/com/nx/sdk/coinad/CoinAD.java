/*
 * A singleton for the whole process. Its init sets up activity tracking, the keep-alive and the ad
 * cache once, and its getters read the remote config held by ConfigManager. Each getter goes
 * through getSection, which falls back to null and then to false or 0, so callers get the "no
 * config" answer both before init and when a section or key is missing.
 */
package com.nx.sdk.coinad;

import app.ad.cache.AdCacheManager;
import app.ad.cache.ConfigManager;

import android.app.Application;

import com.nx.sdk.coinad.activity.ActivityMonitor;
import com.nx.sdk.coinad.keepalive.KeepAliveManager;

import org.json.JSONObject;

/**
 * Entry point of the ad SDK, and the function-limit and scene values of the remote config:
 * <ul>
 * <li>"func": {"limited": true} limits functions; {"time": 3600} limits them for that many
 * seconds after the first start.</li>
 * <li>"scene": {"enabled", "optimize", "interval" (minutes between scene pop-ups), "fullscreen"
 * (full-screen videos a day in the pop-ups)}.</li>
 * </ul>
 * Without config nothing is limited and the scenes are off.
 */
public class CoinAD {

    /**
     * Exists from the start: FuncLimitChecker asks before anything has called init.
     */
    public static CoinAD instance = new CoinAD();
    /**
     * Null until init runs; getSection checks it to tell whether init has happened.
     */
    public Application application;
    public boolean initialized;

    public static CoinAD getInstance() {
        return instance;
    }

    /**
     * Only the first call does the work: activity tracking, a wake-up (the wake broadcast and the
     * remote config fetch) and the ad cache's first fill. Later calls just return the instance.
     */
    public static CoinAD init(Application application) {
        if (!instance.initialized) {
            // The flag is set before the set-up calls, so a call to init made while they run
            // returns at once.
            instance.initialized = true;
            instance.application = application;
            ActivityMonitor.init(application);
            KeepAliveManager.getInstance(application).wakeUp("init");
            AdCacheManager.getInstance(application);
        }
        return instance;
    }

    /**
     * The "func" or "scene" object of the config; null before init or without config.
     */
    public JSONObject getSection(String name) {
        if (application == null) {
            return null;
        }
        // configJson is read on every call, so the values follow the latest config the manager
        // holds.
        JSONObject config = ConfigManager.getInstance(application).configJson;
        return config == null ? null : config.optJSONObject(name);
    }

    public boolean isFuncLimited() {
        JSONObject func = getSection("func");
        // Only an explicit true counts; a missing key or section gives false.
        return func != null && func.optBoolean("limited", false);
    }

    /**
     * Seconds after the first start during which functions stay limited.
     */
    public int funcLimitedTime() {
        JSONObject func = getSection("func");
        // A missing "time" gives 0.
        return func == null ? 0 : func.optInt("time", 0);
    }

    public boolean isSceneEnabled() {
        JSONObject scene = getSection("scene");
        return scene != null && scene.optBoolean("enabled", false);
    }

    public boolean isSceneOptimize() {
        JSONObject scene = getSection("scene");
        return scene != null && scene.optBoolean("optimize", false);
    }

    /**
     * Minutes between two scene pop-ups (callers multiply by DebugConfig.TIME_UNIT_MS).
     */
    public int getSceneInterval() {
        JSONObject scene = getSection("scene");
        // A missing "interval" gives 0.
        return scene == null ? 0 : scene.optInt("interval", 0);
    }

    /**
     * Full-screen videos a day in the scene pop-ups; 0 turns them off.
     */
    public int sceneFullScreenTimes() {
        JSONObject scene = getSection("scene");
        return scene == null ? 0 : scene.optInt("fullscreen", 0);
    }
}
