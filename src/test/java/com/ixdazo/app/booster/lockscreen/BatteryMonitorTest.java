/*
 * Feeds sticky ACTION_BATTERY_CHANGED broadcasts into the Robolectric Application. The tests check
 * how the battery monitor passes a status on to its listeners, and how the lock screen's info area
 * follows it. The broadcast is sticky, so a receiver registered after a send still receives the
 * last one. sendBattery is package-visible and is reused by ChargeTimeEstimatorTest.
 */
package com.ixdazo.app.booster.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    /**
     * Drains the main looper after the send, so every receiver has run before the method returns
     * and callers can assert at once.
     */
    static void sendBattery(Application app, int level, int scale, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app.sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each lock screen overrides one listener name; a battery broadcast reaches both. */
    @Test
    public void batteryBroadcastReachesBothListenerNames() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        BatteryMonitor monitor = BatteryMonitor.getInstance(app);
        // Each anonymous listener overrides only one of the two callbacks, so BatteryListener must
        // give both a body.
        monitor.addListener(new BatteryMonitor.BatteryListener() {
            @Override
            public void onBatteryChanged(BatteryMonitor.BatteryStatus status) {
                calls.add("changed " + status.level + "/" + status.plugged);
            }
        });
        monitor.addListener(new BatteryMonitor.BatteryListener() {
            @Override
            public void onBatteryStatusChanged(BatteryMonitor.BatteryStatus status) {
                calls.add("status " + status.level + "/" + status.chargeState);
            }
        });

        // Level 100 on a scale of 200 is reported as 50; USB power yields chargeState 2, and
        // plugged reads 2 as well.
        sendBattery(app, 100, 200, BatteryManager.BATTERY_PLUGGED_USB);

        // Calls come in the order the listeners were added.
        assertEquals(2, calls.size());
        assertEquals("changed 50/2", calls.get(0));
        assertEquals("status 50/2", calls.get(1));
        assertEquals(50, monitor.getStatus().level);
    }

    /**
     * The lock screen's info area shows the battery level through BatteryInfoItem, follows it,
     * passes taps on, and stops following after release().
     */
    @Test
    public void infoAreaFollowsBatteryUntilReleased() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent before the view exists; the area must show this level as soon as it is built.
        sendBattery(app, 40, 100, 0);
        InfoAreaView area = new InfoAreaView(app, null);
        final List<View> clicks = new ArrayList<>();
        area.setOnClickCallback(new InfoAreaView.OnClickCallback() {
            @Override
            public void onClick(View v) {
                clicks.add(v);
            }
        });
        // The battery cell is the area's first child and its value text the cell's second; the
        // casts depend on that layout order.
        ViewGroup cell = (ViewGroup) area.getChildAt(0);
        TextView value = (TextView) cell.getChildAt(1);
        assertEquals("40%", value.getText().toString());

        sendBattery(app, 41, 100, 0);
        assertEquals("41%", value.getText().toString());

        // Tapping the cell hands the tapped view to the callback.
        cell.performClick();
        assertEquals(1, clicks.size());

        // After release the area no longer follows the monitor, so the send of 42 leaves the text
        // at 41%.
        area.release();
        sendBattery(app, 42, 100, 0);
        assertEquals("41%", value.getText().toString());
    }
}
