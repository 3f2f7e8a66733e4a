/*
 * Checks that ActivityMonitor, started with the app, follows an activity's lifecycle: after
 * setup() has run the activity through resume, the monitor returns it and its class name, and
 * after a pause it holds none.
 */
package com.nx.sdk.coinad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMonitorTest {

    /** Started with the app, the monitor holds the resumed activity and lets it go on pause. */
    @Test
    public void tracksTheResumedActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        assertSame(controller.get(), ActivityMonitor.getInstance().getCurrentActivity());
        assertEquals(Activity.class.getName(), ActivityMonitor.getInstance().getActivityName());

        // A pause alone is enough to clear it; stop and destroy are not needed.
        controller.pause();

        assertNull(ActivityMonitor.getInstance().getCurrentActivity());
    }
}
