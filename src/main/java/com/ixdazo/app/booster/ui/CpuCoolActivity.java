/*
 * Supplies the CPU cooler's settings to RunningAppsActivity, which runs the scan, the list and the
 * stop: the page type, the title, when it last ran, and what to store after a run.
 */
package com.ixdazo.app.booster.ui;

import com.ixdazo.app.booster.settings.AppConfig;
import com.nxtools.app.cn3.booster.R;

/**
 * The CPU cooler screen (home cooler button, BOOST_CPUCOOL): stops the checked background apps
 * and shows how far the phone cooled down (result page type 7).
 */
public class CpuCoolActivity extends RunningAppsActivity {

    @Override
    protected int getPageType() {
        return 7;
    }

    @Override
    protected int getTitleId() {
        return R.string.main_cpu_cooler;
    }

    @Override
    protected long getLastTime() {
        return AppConfig.getInstance(this).getCpuLastClean();
    }

    /**
     * No sensor gives the CPU's temperature, so the drop is estimated: half a degree (°C) for each
     * app stopped, at most 5.
     */
    @Override
    protected void saveResult(int apps, long bytes) {
        AppConfig config = AppConfig.getInstance(this);
        // Example: 4 apps stopped give 2.0; 12 apps would give 6.0 and are held at 5.
        config.setCooldownTemp(Math.min(apps * 0.5f, 5f));
        // getLastTime reads this time back, so reopening within five minutes goes straight to the
        // result.
        config.setCpuLastClean(System.currentTimeMillis());
    }
}
