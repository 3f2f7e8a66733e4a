/*
 * Writes the current activity and its class name into the shared ActivityMonitor fields on every
 * resume. Only onActivityPaused and onActivityDestroyed clear them, and the other callbacks do
 * nothing.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nx.sdk.coinad.activity.ActivityMonitor;

/**
 * Keeps ActivityMonitor's current activity: set on resume, cleared when that activity pauses or
 * is destroyed, so the name is "" while none of the app's activities is in front.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public final ActivityMonitor monitor;

    public ActivityLifecycleTracker(ActivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        monitor.currentActivity = activity;
        monitor.activityName = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        clear(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        clear(activity);
    }

    private void clear(Activity activity) {
        // The identity check stops a late callback from wiping a newer activity. When A opens B, A
        // pauses and clears, B resumes and is set, and A's later destroy finds B current and
        // leaves it alone.
        if (monitor.currentActivity == activity) {
            monitor.currentActivity = null;
            monitor.activityName = "";
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
