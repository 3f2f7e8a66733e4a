/*
 * Holds one process-wide queue of frame-rate samples and reports their arithmetic mean.
 */
package com.ixdazo.app.booster.stats;

import java.util.LinkedList;
import java.util.Queue;

public class FrameRateAverager {

    private static FrameRateAverager sharedInstance = new FrameRateAverager();

    public static FrameRateAverager getInstance() {
        return sharedInstance;
    }

    Queue<Float> frameRates = new LinkedList<>();

    private FrameRateAverager() {}

    public float getAverage() {
        float sum = 0.0f;
        for(Float f: frameRates) {
            sum += f;
        }
        // An empty queue returns 0 instead of dividing 0 by 0, which would give NaN.
        if(frameRates.size() > 0) {
            return sum/ frameRates.size();
        } else {
            return 0.0f;
        }
    }
}
