/*
 * Opens TimingTaskActivity after another app is installed (type 4) or removed (type 5), if
 * AppConfig enables that case. Broadcasts about this app's own package are ignored. Events closer
 * together than ten base units to the last accepted one are dropped, using a timestamp in
 * ProviderSpHelper. An accepted event also finishes any TimingTaskActivity already showing.
 */
package com.ixdazo.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.sphelper.ProviderSpHelper;
import com.ixdazo.app.booster.ui.TimingTaskActivity;

public class PackageReceiver extends BroadcastReceiver {
    private static final String TAG = PackageReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getDataString();
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "onReceive action:" + intent.getAction() + ",packageName:" + packageName + ", local packageName:" + context.getPackageName());
        }
        // A substring match on the data string, such as "package:<this app>", so broadcasts about
        // this app's own package are dropped.
        if (packageName.contains(context.getPackageName())) {
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "onReceive action:" + intent.getAction() + ",packageName:" + packageName + ", local packageName:" + context.getPackageName());
            }
            return;
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // Throttle: with the time stored as T, any event before T plus ten base units returns
        // here. The default of 0 lets the first event through.
        long time = ProviderSpHelper.getLong("timing_task_time1", 0);
        long current = System.currentTimeMillis();
        if ((current - time) < DebugConfig.BASE_UNIT * 10) {
            return;
        }
        // The timestamp is stored before the limit and setting checks. An event that later returns
        // still starts a new quiet period.
        ProviderSpHelper.putLong("timing_task_time1", System.currentTimeMillis());
        // Finishes the previous screen even when the checks below then return without starting a
        // new one.
        if (TimingTaskActivity.currentActivity != null) {
            TimingTaskActivity.currentActivity.finish();
        }
        if (FuncLimitChecker.checkFunctionLimited(context)) {
            return;
        }
        // ADDED also arrives during app updates, since this receiver does not check
        // EXTRA_REPLACING.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (!AppConfig.getInstance(context).isPackageCleanOpened()) {
                return;
            }
            Intent i= new Intent(context, TimingTaskActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("type_extra", 4);
            context.startActivity(i);
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            if (!AppConfig.getInstance(context).isPackageRemoveOpened()) {
                return;
            }
            Intent i= new Intent(context, TimingTaskActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("type_extra", 5);
            context.startActivity(i);
        }
    }
}
