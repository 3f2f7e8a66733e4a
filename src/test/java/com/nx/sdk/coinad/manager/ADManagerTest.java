/*
 * Robolectric test of ADManager's channel chain for one places key. getFirstADChannel starts the
 * walk, and getNextADChannel steps on, skipping channels already visited and giving -1 at the end.
 */
package com.nx.sdk.coinad.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.ad.cache.ConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {

    /** A channel named twice in a place's order is not gone back to: the chain ends at -1. */
    @Test
    public void channelChainNeverLoopsBack() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance(app).saveConfig("{\"places\":{\"1\":[3,0,3,2,0]}}");
        ADManager manager = ADManager.getInstance(app);

        List<Integer> visited = new ArrayList<>();
        // Capped at 10 steps, so a chain that loops back fails the assert instead of hanging the
        // run.
        for (int channel = manager.getFirstADChannel("1"); channel != -1 && visited.size() < 10;
             channel = manager.getNextADChannel(channel, "1")) {
            visited.add(channel);
        }

        // From [3,0,3,2,0] the walk gives 3, then 0, skips the repeated 3, gives 2, skips the
        // repeated 0, then reaches -1. The visited list is therefore [3,0,2].
        assertEquals(Arrays.asList(3, 0, 2), visited);
        // Channel 1 is not in the order at all, and asking for the next channel after it gives -1.
        assertEquals(-1, manager.getNextADChannel(1, "1"));
    }
}
