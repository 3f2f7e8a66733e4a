/*
 * Handles package install, removal and replacement broadcasts in two stages. onReceive informs
 * in-process PackageListeners and PkgRetainedMonitorReceiver right away. It then hands the
 * original intent to CommonIntentService: through a JobScheduler job on Android O and later, where
 * starting a background service from a receiver is restricted, and through startService before
 * that. The service side calls dispatchPackageIntent, which unwraps the intent and updates
 * AppTaskUtils. Both stages ignore the ADDED and REMOVED halves of an update, which carry
 * EXTRA_REPLACING.
 */
package com.ixdazo.app.booster.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ixdazo.app.booster.common.CommonIntentService;
import com.ixdazo.app.booster.common.CommonJobService;
import com.ixdazo.app.booster.config.CommonActions;
import com.ixdazo.app.booster.util.AppTaskUtils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PackageChangeReceiver extends BroadcastReceiver {
    /**
     * Callback for package changes, delivered on the broadcast's thread. A listener is held only
     * weakly.
     */
    public interface PackageListener {
        void onPackageAdded(Context context, String packageName, int uid);

        void onPackageRemoved(Context context, String packageName, int uid);

        void onPackageReplaced(Context context, String packageName, int uid);
    }

    /**
     * Weakly held listeners, so a registered component can be garbage collected without
     * unregistering. Any access to the list must synchronize on it.
     */
    private static final List<WeakReference<PackageListener>> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a "package:" URI. The scheme-specific part is the bare package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();
        // An app update arrives as REMOVED and ADDED with EXTRA_REPLACING true, then as REPLACED.
        // The checks below keep an update from being reported as an uninstall plus an install.
        final boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        final String action = intent.getAction();
        final int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!isReplacing) {
                notifyAdded(context, packageName, uid);
            }
            // Called for every ADDED broadcast, updates included, with the replacing flag passed
            // along.
            PkgRetainedMonitorReceiver.onPackageAdded(packageName, isReplacing);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!isReplacing) {
                notifyRemoved(context, packageName, uid);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            notifyReplaced(context, packageName, uid);
        }

        try {
            Intent newIntent = new Intent(context, CommonIntentService.class);
            newIntent.setAction(CommonActions.INTENT_ACTION);
            // The whole original broadcast travels under "extra.intent", where
            // dispatchPackageIntent expects to find it.
            newIntent.putExtra("extra.intent", intent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ComponentName componentName = new ComponentName(context, CommonJobService.class);
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Each action and package gets its own job id: a reused id replaces the pending
                // job, and a burst of package events would leave only the last one scheduled.
                JobInfo.Builder builder = new JobInfo.Builder((action + packageName).hashCode(),
                        componentName);

                Bundle bundle = new Bundle();
                bundle.putParcelable("INTENT_PARAMS", newIntent);

                // The job may run immediately and must run within 60 seconds. Transient extras
                // carry the Parcelable intent, which a job's persistable extras cannot hold.
                builder.setMinimumLatency(0).setOverrideDeadline(60000L).setTransientExtras(bundle);
                scheduler.schedule(builder.build());
            } else {
                context.startService(newIntent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Counterpart run from the service or job side. It reads the wrapped broadcast from
     * "extra.intent" and applies the same action and replacing rules as onReceive. The package
     * name is parsed from the data string with java.net.URI.
     */
    public static void dispatchPackageIntent(Context context, Intent intent) {
        Intent pkgIntent = intent.getParcelableExtra("extra.intent");
        final String action = pkgIntent.getAction();
        final boolean isReplacing = pkgIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        final int uid = pkgIntent.getIntExtra(Intent.EXTRA_UID, -1);
        final URI uri = URI.create(pkgIntent.getDataString());
        String packageName = uri.getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!isReplacing) {
                onPackageAdded(context, packageName, uid);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!isReplacing) {
                onPackageRemoved(context, packageName, uid);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            onPackageReplaced(context, packageName, uid);
        }
    }

    private static void onPackageAdded(Context context, String packageName, int uid) {
        AppTaskUtils.onAppStarted(packageName);
    }

    private static void onPackageRemoved(Context context, String packageName, int uid) {
        AppTaskUtils.clearHomeApps();
        AppTaskUtils.getInstance(context).removeRunningApp(context, packageName);
    }

    private static void onPackageReplaced(Context context, String packageName, int uid) {

    }

    /**
     * Copies the list into an array while holding the lock, then calls listeners without it.
     * Listeners can then change the list during a callback, and the lock is never held while
     * foreign code runs. References that have been cleared are skipped but stay in the list.
     */
    private static void notifyAdded(Context context, String packageName, int uid) {
        WeakReference<PackageListener>[] refs;
        synchronized (listeners) {
            refs = new WeakReference[listeners.size()];
            listeners.toArray(refs);
        }

        for (WeakReference<PackageListener> ref : refs) {
            PackageListener listener = ref.get();
            if (listener != null) {
                listener.onPackageAdded(context, packageName, uid);
            }
        }
    }

    /**
     * Same snapshot-then-notify pattern as notifyAdded, for removals.
     */
    private static void notifyRemoved(Context context, String packageName, int uid) {
        WeakReference<PackageListener>[] refs;
        synchronized (listeners) {
            refs = new WeakReference[listeners.size()];
            listeners.toArray(refs);
        }

        for (WeakReference<PackageListener> ref : refs) {
            PackageListener listener = ref.get();
            if (listener != null) {
                listener.onPackageRemoved(context, packageName, uid);
            }
        }
    }

    /**
     * Same snapshot-then-notify pattern as notifyAdded, for replacements.
     */
    private static void notifyReplaced(Context context, String packageName, int uid) {
        WeakReference<PackageListener>[] refs;
        synchronized (listeners) {
            refs = new WeakReference[listeners.size()];
            listeners.toArray(refs);
        }

        for (WeakReference<PackageListener> ref : refs) {
            PackageListener listener = ref.get();
            if (listener != null) {
                listener.onPackageReplaced(context, packageName, uid);
            }
        }
    }
}
