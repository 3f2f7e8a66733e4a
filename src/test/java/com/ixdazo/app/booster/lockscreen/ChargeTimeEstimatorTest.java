/*
 * Takes the charge-time estimator through three states: unplugged, just plugged in, and plugged in
 * with a known pace. Battery state comes from sticky broadcasts and time from Robolectric's fake
 * clock. The final figure is then formatted by the lock screen's digital time display.
 */
package com.ixdazo.app.booster.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargeTimeEstimatorTest {

    /**
     * On battery there is no estimate; plugged in, the platform's figure serves until two rises
     * of the level give the pace, which then sets the time left.
     */
    @Test
    public void estimatesFromThePaceOfTheLevelWhileCharging() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryManager manager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // 600000 ms from the platform; the estimator gives it back as 600 seconds until it has a
        // pace of its own.
        shadowOf(manager).setChargeTimeRemaining(600000L);

        BatteryMonitorTest.sendBattery(app, 50, 100, 0);
        // Plugged is 0, so there is no estimate and the result is -1.
        assertEquals(-1, ChargeTimeEstimator.estimateRemaining(app));

        BatteryMonitorTest.sendBattery(app, 50, 100, BatteryManager.BATTERY_PLUGGED_AC);
        // Moves SystemClock forward without real waiting; the estimator's spans only count if it
        // reads this clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        BatteryMonitorTest.sendBattery(app, 51, 100, BatteryManager.BATTERY_PLUGGED_AC);
        // One rise (50 to 51) is not yet a pace, so the platform figure is returned.
        assertEquals(600, ChargeTimeEstimator.estimateRemaining(app));

        // Two percents in 120 s after the first rise: 60 s a percent, 47 percents to go.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(120));
        BatteryMonitorTest.sendBattery(app, 53, 100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(47 * 60, ChargeTimeEstimator.estimateRemainingTime(app));

        // Shown on the lock screen as hours and minutes.
        DxDigitalTimeDisplay display = new DxDigitalTimeDisplay(app);
        // 2820 seconds is 47 minutes, shown as hours:minutes, 0:47.
        display.setSeconds((int) ChargeTimeEstimator.estimateRemainingTime(app));
        assertEquals("0:47", display.getText().toString());
    }
}
