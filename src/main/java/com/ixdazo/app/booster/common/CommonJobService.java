/*
 * Runs the scheduled package-change work. onStartJob takes the intent from the transient extras
 * and runs the dispatch on TaskExecutor. It returns true, so the job counts as running until
 * jobFinished is called.
 */
package com.ixdazo.app.booster.common;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.receiver.PackageChangeReceiver;
import com.ixdazo.app.booster.task.TaskExecutor;

/**
 * From Android O, PackageChangeReceiver schedules this job in place of CommonIntentService; the
 * service's intent travels in the transient extra "INTENT_PARAMS". Jobs start on the main thread,
 * so the work goes to the background and the job ends when it is done.
 */
public class CommonJobService extends JobService {
    private static final String TAG = "CommonJobService";

    @Override
    public boolean onStartJob(final JobParameters params) {
        final Intent intent = params.getTransientExtras().getParcelable("INTENT_PARAMS");
        if (DebugConfig.DEBUG) Log.d(TAG, "onStartJob intent:" + intent);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PackageChangeReceiver.dispatchPackageIntent(getApplicationContext(), intent);
                // Called only after the dispatch returns. false asks the scheduler not to
                // reschedule the job.
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is dropped, not retried.
        return false;
    }
}
