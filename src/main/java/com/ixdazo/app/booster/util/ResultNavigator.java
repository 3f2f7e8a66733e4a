/*
 * A lazily created, process-wide instance that raises a counter and stores a timestamp in
 * AppConfig each time onResultShown is called. Only the first caller's context matters, because
 * its application context is the one kept.
 */
package com.ixdazo.app.booster.util;

import android.app.Activity;
import android.content.Context;

import com.ixdazo.app.booster.settings.AppConfig;

/**
 * Told each time a result page has come fully into view: it counts them, and records when the
 * last one was shown.
 */
public class ResultNavigator {

    private static ResultNavigator instance;

    private final Context context;

    private ResultNavigator(Context context) {
        // Keeping the application context means the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ResultNavigator getInstance(Context context) {
        if (instance == null) {
            instance = new ResultNavigator(context);
        }
        return instance;
    }

    public void onResultShown(Activity activity) {
        AppConfig config = AppConfig.getInstance(context);
        // The count and the timestamp are written as two separate AppConfig settings, each read
        // back through the same AppConfig instance.
        config.setOperatorTimes(config.getOperatorTimes() + 1);
        config.setOperateTime(System.currentTimeMillis());
    }
}
