/*
 * Supplies the memory boost's settings to RunningAppsActivity, which does the scan, the list and
 * the stop.
 */
package com.ixdazo.app.booster.ui;

import com.ixdazo.app.booster.settings.AppConfig;
import com.nxtools.app.cn3.booster.R;

/**
 * The memory boost screen (home boost button, BOOST_MEMBOOST): stops the checked background apps
 * and shows the memory freed (result page type 6).
 */
public class MemBoostActivity extends RunningAppsActivity {

    @Override
    protected int getPageType() {
        return 6;
    }

    @Override
    protected int getTitleId() {
        return R.string.main_boost;
    }

    @Override
    protected long getLastTime() {
        return AppConfig.getInstance(this).getLastBoostedTime();
    }

    /**
     * The memory is kept in KB; the result page multiplies it by 1024.
     */
    @Override
    protected void saveResult(int apps, long bytes) {
        AppConfig config = AppConfig.getInstance(this);
        // Example: 52428800 bytes freed are stored as 51200.
        config.setCanCleanMem((int) (bytes / 1024));
        // The same figure goes into both values.
        config.setLastCleanMem((int) (bytes / 1024));
        // getLastTime reads this back, which starts the five-minute window.
        config.setLastBoostedTime(System.currentTimeMillis());
    }
}
