package com.ixdazo.app.booster.stats;

import java.util.LinkedList;
import java.util.Queue;

public class FrameRateAverager {

    private static FrameRateAverager sharedInstance = new FrameRateAverager();

    public static FrameRateAverager getInstance() {
        return sharedInstance;
    }

    Queue<Float> instance = new LinkedList<>();

    private FrameRateAverager() {}

    /**
     * Mean of the queued values; an empty queue returns 0 instead of dividing by zero.
     */
    public float getAverage() {
        float size = 0.0f;
        for(Float f: instance) {
            size += f;
        }
        if(instance.size() > 0) {
            return size/ instance.size();
        } else {
            return 0.0f;
        }
    }
}
