package com.ixdazo.app.booster.sphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderSpHelperTest {

    /** Values written through the provider come back typed; unknown keys give the default. */
    @Test
    public void valuesRoundTripThroughTheProvider() {
        ProviderSpHelper.putLong("timing_task_time", 1700000000123L);
        ProviderSpHelper.putInteger("count", 7);
        ProviderSpHelper.putBoolean("flag", true);

        assertEquals(1700000000123L, ProviderSpHelper.getLong("timing_task_time", 0L));
        assertEquals(7, ProviderSpHelper.getInt("count", 0));
        assertTrue(ProviderSpHelper.getBoolean("flag", false));
        assertEquals(-1L, ProviderSpHelper.getLong("never_written", -1L));
        assertFalse(ProviderSpHelper.getBoolean("never_written", false));
    }
}
