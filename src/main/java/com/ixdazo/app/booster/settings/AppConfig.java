/*
 * Process-wide settings store: a lazily created singleton wraps one private SharedPreferences file
 * named global_config and exposes typed getters and setters for timestamps, counters, size
 * strings, package-name sets and on/off switches. Each value has a fixed key and a default
 * returned while that key is absent. A few values (last cleaned time, last progress, notification
 * shown, and the package remove and package clean switches) are read and written through
 * ProviderSpHelper instead of prefs. Most setters hold the prefs lock around edit and apply, while
 * reads mostly run unlocked. The application context used by isNotificationShow is recorded only
 * by initialize.
 */
package com.ixdazo.app.booster.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdazo.app.booster.sphelper.ProviderSpHelper;

import java.util.HashSet;
import java.util.Set;

public class AppConfig {
    /**
     * Shared by initialize, getInstance and requireInstance; whichever creating call runs first
     * with a null instance builds it, and the contexts passed on later calls are ignored.
     */
    private static AppConfig instance;

    /**
     * Assigned only inside initialize, and only on the call that creates the instance; getInstance
     * never sets it, so it stays null if getInstance ran first. isNotificationShow passes it to
     * FuncLimitChecker.
     */
    private static Context appContext;
    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        // MODE_PRIVATE is 0 and the 0x0 terms add nothing, so the mode is MODE_MULTI_PROCESS on a
        // file private to the app; that flag makes the framework reload the file when another
        // process has changed it.
        prefs = context.getSharedPreferences("global_config", 0x0 | 0x0 | Context.MODE_PRIVATE | Context
                .MODE_MULTI_PROCESS);
    }

    /**
     * Creates the instance only when none exists; a second call, even with a different context,
     * changes neither the instance nor appContext.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
            appContext = context;
        }
    }

    /**
     * Lazily creates the instance from the given context but, unlike initialize, does not record
     * appContext; FuncLimitChecker and UpdateChecker obtain the store this way.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    /**
     * Never creates anything: it throws IllegalStateException until initialize or getInstance has
     * run once in this process.
     */
    public static synchronized AppConfig requireInstance() {
        if (instance == null) {
            throw new IllegalStateException(AppConfig.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public void setLastCleanedTime(long time) {
        // Goes through ProviderSpHelper rather than prefs and takes no lock, so this key lives
        // wherever that helper stores it.
        ProviderSpHelper.putLong("last_cleaned_time", Long.valueOf(time));
    }

    public long getLastCleanedTime() {
        return ProviderSpHelper.getLong("last_cleaned_time", 0L);
    }

    public void setFirstStartTime(long time) {
        // The lock on prefs serializes this class's own edit-then-apply sequences; apply queues
        // the disk write and returns at once.
        synchronized (prefs) {
            prefs.edit().putLong("first_start_time", time).apply();
        }
    }

    public long getFirstStartTime() {
        return prefs.getLong("first_start_time", 0L);
    }

    public void setFloatTime(long value) {
        synchronized (prefs) {
            prefs.edit().putLong("float_time", value).apply();
        }
    }

    public long getFloatTime() {
        return prefs.getLong("float_time", 0L);
    }

    public void setPermissionKeys(Set<String> keys) {
        synchronized (prefs) {
            prefs.edit().putStringSet("permission_key_set", keys).apply();
        }
    }

    public Set<String> getPermissionKeys() {
        // When the key is missing a fresh empty HashSet is returned on every call; a stored set
        // comes back as the framework's own instance, which SharedPreferences requires callers not
        // to modify in place.
        return prefs.getStringSet("permission_key_set", new HashSet<String>());
    }


    public void setCleanTimes(int count) {
        synchronized (prefs) {
            prefs.edit().putInt("clean_times", count).apply();
        }
    }

    public int getCleanTimes() {
        return prefs.getInt("clean_times", 0);
    }

    public void setAddShortCutTime(long value) {
        synchronized (prefs) {
            prefs.edit().putLong("addShortCutTime", value).apply();
        }
    }

    public long getAddShortCutTime() {
        return prefs.getLong("addShortCutTime", 0L);
    }

    public void setCleanedTrashSize(String size) {
        synchronized (prefs) {
            prefs.edit().putString("cleaned_trash_size", size).apply();
        }
    }

    public String getCleanedTrashSize() {
        // Defaults to null, not an empty string, so callers must null-check; getWxCleanedTrashSize
        // instead defaults to "0B".
        return prefs.getString("cleaned_trash_size", null);
    }

    public void setWxCleanedTime(long value) {
        synchronized (prefs) {
            prefs.edit().putLong("WXcleaned_time", value).apply();
        }
    }

    public long getWxCleanedTime() {
        return prefs.getLong("WXcleaned_time", 0L);
    }

    public void setQqCleanedTime(long value) {
        synchronized (prefs) {
            prefs.edit().putLong("QQcleaned_time", value).apply();
        }
    }

    public long getQqCleanedTime() {
        return prefs.getLong("QQcleaned_time", 0L);
    }


    public void setBigCleanedTime(long value) {
        synchronized (prefs) {
            prefs.edit().putLong("Bigcleaned_time", value).apply();
        }
    }

    public void setVideoCleanedTime(long value) {
        synchronized (prefs) {
            prefs.edit().putLong("Videocleaned_time", value).apply();
        }
    }

    public void setWxCleanedTrashSize(String size) {
        synchronized (prefs) {
            prefs.edit().putString("WXcleaned_trash_size", size).apply();
        }
    }

    public String getWxCleanedTrashSize() {
        return prefs.getString("WXcleaned_trash_size", "0B");
    }

    public void setVersionCode(int value) {
        synchronized (prefs) {
            prefs.edit().putInt("version_code", value).apply();
        }
    }

    public int getVersionCode() {
        // Returns -1 when absent, which no real version code takes, so "never recorded" stays
        // distinguishable.
        return prefs.getInt("version_code", -1);
    }

    public void setLastCleanMem(int mems) {
        synchronized (prefs) {
            prefs.edit().putInt("last_clean_mem", mems).apply();
        }
    }

    public int getLastCleanMem() {
        return prefs.getInt("last_clean_mem", 0);
    }

    public void setWhiteList(Set<String> set) {
        synchronized (prefs) {
            prefs.edit().putStringSet("white_list", set).apply();
        }
    }


    public Set<String> getWhiteList() {
        return prefs.getStringSet("white_list", new HashSet<String>());
    }

    public long getCpuLastClean() {
        // The one getter in this class that reads under the prefs lock.
        synchronized (prefs) {
            return prefs.getLong("cpu_last_clean", 0);
        }
    }

    public void setCpuLastClean(long time) {
        synchronized (prefs) {
            prefs.edit().putLong("cpu_last_clean", time).apply();
        }
    }

    public boolean isCelsius() {
        return prefs.getBoolean("celsius", true);
    }

    public void setCelsius(boolean iscelsius) {
        synchronized (prefs) {
            prefs.edit().putBoolean("celsius", iscelsius).apply();
        }
    }

    public void setCanCleanMem(int canCleanMem) {
        synchronized (prefs) {
            // The int is widened and stored with putLong, which is why getCanCleanMem reads a
            // long; reading this key with getInt would throw ClassCastException.
            prefs.edit().putLong("can_clean_mem", canCleanMem).apply();
        }
    }

    public long getCanCleanMem() {
        return prefs.getLong("can_clean_mem", 0L);
    }

    public void setOperatorTimes(int times) {
        synchronized (prefs) {
            prefs.edit().putInt("operator_times", times).apply();
        }
    }

    public int getOperatorTimes() {
        return prefs.getInt("operator_times", 0);
    }

    public void setLastBoostedTime(long time) {
        // Every call first resets the stored progress to 0 through ProviderSpHelper, before the
        // boost time itself is saved.
        setLastProgress(0);
        synchronized (prefs) {
            prefs.edit().putLong("last_boosted_time", time).apply();
        }
    }

    public long getLastBoostedTime() {
        return prefs.getLong("last_boosted_time", 0L);
    }

    public void setOperateTime(long time) {
        synchronized (prefs) {
            prefs.edit().putLong("operate_time", time).apply();
        }
    }

    public int getLastProgress() {
        // Read from ProviderSpHelper with default 0; setLastBoostedTime also writes this key.
        return ProviderSpHelper.getInt("last_progress", 0);
    }

    public void setLastProgress(int lastProgress) {
        ProviderSpHelper.putInteger("last_progress", Integer.valueOf(lastProgress));
    }


    public void setHiddenNotificationSet(Set<String> set) {
        synchronized (prefs) {
            // Two separate edits are applied in order, an empty set first and then the caller's
            // set, so the final stored value is the given set; holding the lock keeps other locked
            // setters from running between them.
            prefs.edit().putStringSet("hidden_notification_set", new HashSet<String>()).apply();
            prefs.edit().putStringSet("hidden_notification_set", set).apply();
        }

    }

    public Set<String> getHiddenNotificationSet() {
        return prefs.getStringSet("hidden_notification_set", new HashSet<String>());
    }

    public void setNotificationWhiteList(Set<String> set) {
        synchronized (prefs) {
            // Same empty-then-given sequence as setHiddenNotificationSet, so the stored value ends
            // as the caller's set.
            prefs.edit().putStringSet("notification_white_list", new HashSet<String>()).apply();
            prefs.edit().putStringSet("notification_white_list", set).apply();
        }
    }

    public Set<String> getNotificationWhiteList() {
        return prefs.getStringSet("notification_white_list", new HashSet<String>());
    }

    public void setTaskKillerWhitelist(Set<String> set) {
        synchronized (prefs) {
            // Same empty-then-given sequence under the lock as the other whitelist setters.
            prefs.edit().putStringSet("whitelist_for_task_killer", new HashSet<String>()).apply();
            prefs.edit().putStringSet("whitelist_for_task_killer", set).apply();
        }
    }

    public Set<String> getTaskKillerWhitelist() {
        return prefs.getStringSet("whitelist_for_task_killer", new HashSet<String>());
    }

    public void setJunkCleanWhitelist(Set<String> set) {
        synchronized (prefs) {
            // Same empty-then-given sequence under the lock, for the junk clean whitelist key.
            prefs.edit().putStringSet("whitelist_for_junk_clean", new HashSet<String>()).apply();
            prefs.edit().putStringSet("whitelist_for_junk_clean", set).apply();
        }
    }

    public Set<String> getJunkCleanWhitelist() {
        return prefs.getStringSet("whitelist_for_junk_clean", new HashSet<String>());
    }


    public void setSaveSpace(long size) {
        synchronized (prefs) {
            prefs.edit().putLong("save_space", size).apply();
        }
    }

    public long getSaveSpace() {
        return prefs.getLong("save_space", 0L);
    }


    public void setBatterySave(long size) {
        synchronized (prefs) {
            prefs.edit().putLong("battery_save", size).apply();
        }
    }

    public long getBatterySave() {
        return prefs.getLong("battery_save", 0L);
    }

    public void setMainWholeAnimationPlayTime(long time) {
        // Writes without taking the prefs lock, unlike most setters here.
        prefs.edit().putLong("main_whole_animation_play_time", time).apply();
    }

    public long getMainWholeAnimationPlayTime() {
        return prefs.getLong("main_whole_animation_play_time", 0L);
    }

    public void setBatterySaveApps(int apps) {
        synchronized (prefs) {
            prefs.edit().putInt("battery_save_apps", apps).apply();
        }
    }

    public int getBatterySaveApps() {
        return prefs.getInt("battery_save_apps", 0);
    }

    public void setNotificationShow(boolean show) {
        ProviderSpHelper.putBoolean("is_notification_show", Boolean.valueOf(show));
    }

    public boolean isNotificationShow() {
        // Returns false while FuncLimitChecker reports the features as limited, whatever flag was
        // stored; otherwise returns the ProviderSpHelper flag, default false. appContext is null
        // unless initialize ran.
        if (!FuncLimitChecker.checkFunctionLimited(appContext)) {
            return ProviderSpHelper.getBoolean("is_notification_show", false);
        } else {
            return false;
        }
    }

    public void setCooldownTemp(float temp) {
        synchronized (prefs) {
            prefs.edit().putFloat("cooldown_temp", temp).apply();
        }
    }

    public float getCooldownTemp() {
        // Returns 0 when no temperature was ever saved.
        return prefs.getFloat("cooldown_temp", 0);
    }

    public void setNotificationCleanEnabled(boolean enabled) {
        synchronized (prefs) {
            prefs.edit().putBoolean("notification_clean_enable", enabled).apply();
        }
    }


    public boolean isNotificationCleanEnabled() {
        return prefs.getBoolean("notification_clean_enable", true);
    }

    public void setCnPrivacyAgreeable(boolean agreeable) {
        prefs.edit().putBoolean("cn_privacy_service_agreeable", agreeable).apply();
    }

    public boolean isCnPrivacyAgreeable() {
        return prefs.getBoolean("cn_privacy_service_agreeable", false);
    }

    public void setNetSpeedTiming(long time) {
        // commit writes synchronously on the calling thread and its boolean result is discarded,
        // whereas most setters here use apply.
        prefs.edit().putLong("net_speed_timing", time).commit();
    }

    public long getNetSpeedTiming() {
        return prefs.getLong("net_speed_timing", 0);
    }

    public void setTimingOptimizationOpened(boolean opened) {
        prefs.edit().putBoolean("timing_optimization_opened", opened).apply();
    }

    public boolean isTimingOptimizationOpened() {
        // The timing switches all default to true, so each counts as on until it is explicitly
        // turned off.
        return prefs.getBoolean("timing_optimization_opened", true);
    }

    public void setTimingCleanOpened(boolean enabled) {
        prefs.edit().putBoolean("timing_clean_opened", enabled).apply();
    }

    public boolean isTimingCleanOpened() {
        return prefs.getBoolean("timing_clean_opened", true);
    }

    public void setTimingBoostOpened(boolean enabled) {
        prefs.edit().putBoolean("timing_boost_opened", enabled).apply();
    }

    public boolean isTimingBoostOpened() {
        return prefs.getBoolean("timing_boost_opened", true);
    }

    public void setPackageRemoveOpened(boolean enabled) {
        ProviderSpHelper.putBoolean("package_remove_opened", Boolean.valueOf(enabled));
    }

    public boolean isPackageRemoveOpened() {
        // Kept in ProviderSpHelper like the package clean switch, with default true.
        return ProviderSpHelper.getBoolean("package_remove_opened", true);
    }

    public void setPackageCleanOpened(boolean enabled) {
        ProviderSpHelper.putBoolean("package_clean_opened", Boolean.valueOf(enabled));
    }

    public boolean isPackageCleanOpened() {
        return ProviderSpHelper.getBoolean("package_clean_opened", true);
    }

    public void setTimingCoolOpened(boolean enabled) {
        prefs.edit().putBoolean("timing_cool_opened", enabled).apply();
    }

    public boolean isTimingCoolOpened() {
        return prefs.getBoolean("timing_cool_opened", true);
    }

    public void setTimingBatteryOpened(boolean enabled) {
        prefs.edit().putBoolean("timing_battery_opened", enabled).apply();
    }

    public boolean isTimingBatteryOpened() {
        return prefs.getBoolean("timing_battery_opened", true);
    }


    public void setMissedCallOpened(boolean enabled) {
        prefs.edit().putBoolean("missed_call_opened", enabled).apply();
    }

    public boolean isMissedCallOpened() {
        return prefs.getBoolean("missed_call_opened", true);
    }

    public void setFinishCallOpened(boolean enabled) {
        prefs.edit().putBoolean("finish_call_opened", enabled).apply();
    }

    public boolean isFinishCallOpened() {
        return prefs.getBoolean("finish_call_opened", true);
    }

    public void setLastExitTime(long time) {
        prefs.edit().putLong("last_exit_time", time).apply();
    }

    public long getLastExitTime() {
        return prefs.getLong("last_exit_time", 0L);
    }


    public boolean isNeedShow() {
        // Defaults to true; UpdateChecker and UpdateDialog read it to decide whether an update
        // prompt may show and how its checkbox starts.
        return prefs.getBoolean("need_show", true);
    }

    public void setNeedShow(boolean needShow) {
        prefs.edit().putBoolean("need_show", needShow).apply();
    }

    public void clearNeedShow() {
        // Removing the key, rather than writing a value, makes isNeedShow fall back to its default
        // true; UpdateChecker does this when the server reports a newer version than last
        // recorded.
        prefs.edit().remove("need_show").apply();
    }

    public void setLastCheckVersion(int versionCode) {
        prefs.edit().putInt("last_check_version", versionCode).apply();
    }

    public int getLastCheckVersion() {
        // Returns 0 until a server version has been recorded; UpdateChecker compares fresh server
        // versions against this value.
        return prefs.getInt("last_check_version", 0);
    }


    public long getLastReportAliveTime() {
        return prefs.getLong("last_report_alive_time", 0L);
    }

    public void setLastNotiTime(long notiTime) {
        prefs.edit().putLong("last_noti_time", notiTime).apply();
    }

    public long getLastNotiTime() {
        return prefs.getLong("last_noti_time", 0L);
    }

    public void setLastStopTime(long stopTime) {
        // Saved with commit, so the write completes before the method returns.
        prefs.edit().putLong("last_stop_time", stopTime).commit();
    }

    public void setWallpaper(boolean wallpaper) {
        prefs.edit().putBoolean("wallpaper", wallpaper).commit();
    }

    public void setWallpaperFirstTime(long stopTime) {
        prefs.edit().putLong("wallpaper_first_time", stopTime).commit();
    }

    public long getWallpaperFirstTime() {
        return prefs.getLong("wallpaper_first_time", 0L);
    }


    public void setWallpaperSetTime(long stopTime) {
        prefs.edit().putLong("wallpaper_set_time", stopTime).commit();
    }

    public long getWallpaperSetTime() {
        return prefs.getLong("wallpaper_set_time", 0L);
    }


    public long getSceneFullscreenTime() {
        return prefs.getLong("scene_fullscreen_time", 0);
    }

    public void setSceneFullscreenTime(long sceneFullscreenTime) {
        prefs.edit().putLong("scene_fullscreen_time", sceneFullscreenTime).apply();
    }

    public int getSceneFullscreenTimeShow() {
        return prefs.getInt("scene_fullscreen_time_show", 0);
    }

    public void setSceneFullscreenTimeShow(int sceneFullscreenTime) {
        // Uses commit, while the matching time setter uses apply.
        prefs.edit().putInt("scene_fullscreen_time_show", sceneFullscreenTime).commit();
    }

    public void setGrabRedSwitch(boolean grabRedSwitch) {
        prefs.edit().putBoolean("grab_red_switch", grabRedSwitch).commit();
    }

    public boolean isGrabRedSwitch() {
        return prefs.getBoolean("grab_red_switch", false);
    }


    public void setNetSpeedTime(long time) {
        synchronized (prefs) {
            prefs.edit().putLong("net_speed_time", time).apply();
        }
    }

    public long getNetSpeedTime() {
        return prefs.getLong("net_speed_time", 0L);
    }

    public void setNetSpeedSize(long size) {
        synchronized (prefs) {
            // The key ends in a capital S ("net_speed_Size"); getter and setter must spell it
            // identically.
            prefs.edit().putLong("net_speed_Size", size).apply();
        }
    }

    public long getNetSpeedSize() {
        return prefs.getLong("net_speed_Size", 0L);

    }

    public void setRandomNetSpeedSize(long size) {
        synchronized (prefs) {
            prefs.edit().putLong("random_net_speed_Size", size).apply();
        }
    }

    public long getRandomNetSpeedSize() {
        return prefs.getLong("random_net_speed_Size", 0L);
    }


}
