/*
 * Reuses the running-apps screen and changes only its page type, its title and the result it
 * stores.
 */
package com.ixdazo.app.booster.ui;

import com.ixdazo.app.booster.settings.AppConfig;
import com.nxtools.app.cn3.booster.R;

/**
 * The battery saver screen (home tile, BOOST_BATTERY): stops the checked background apps and
 * shows how many were put to sleep (result page type 8).
 */
public class BatterySaverActivity extends RunningAppsActivity {

    @Override
    protected int getPageType() {
        return 8;
    }

    @Override
    protected int getTitleId() {
        return R.string.main_tile_battery;
    }

    @Override
    protected long getLastTime() {
        // The last run time comes from battery_save, which saveResult fills.
        return AppConfig.getInstance(this).getBatterySave();
    }

    /**
     * battery_save holds the time of the last run: the main screen reads it as one.
     */
    @Override
    protected void saveResult(int apps, long bytes) {
        AppConfig config = AppConfig.getInstance(this);
        // The number of apps stopped is stored next to the time of the run.
        config.setBatterySaveApps(apps);
        config.setBatterySave(System.currentTimeMillis());
    }
}
