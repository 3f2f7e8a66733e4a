/*
 * Keeps one process-wide monitor, created by init with the Application, which registers a
 * lifecycle tracker that is given this monitor. The tracker can then fill the current activity,
 * its name and label. A static selfResume flag, set by the container activity on resume and pause,
 * tells whether that screen is in front. getInstance returns null until init has run.
 */
package com.nx.sdk.coinad.activity;

import app.lifecycle.ActivityLifecycleTracker;
import app.util.AdLog;

import android.app.Activity;
import android.app.Application;

import com.nx.sdk.coinad.listener.NXActivityOnChangedListener;

public class ActivityMonitor {

    public static ActivityMonitor instance;
    public Application application;
    public Activity currentActivity;
    public String label = "";
    public String activityName="";
    public static boolean selfResume;

    public NXActivityOnChangedListener changeListener;

    public ActivityMonitor(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));

    }

    public static ActivityMonitor getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the monitor; later calls keep the first Application and register
     * no second tracker.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new ActivityMonitor(application);
        }
    }

    public static void setSelfResume(boolean resumed) {
        AdLog.logDebug("ActivityMonitor", "SELF RESUME: " + resumed);
        ActivityMonitor.selfResume = resumed;
    }

    public static boolean isSelfResume() {
        return selfResume;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getActivityName() {
        return activityName;
    }
}
