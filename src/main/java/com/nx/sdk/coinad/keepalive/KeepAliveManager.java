/*
 * Process-wide helper bound to the application context. wakeUp logs the current activity name from
 * ActivityMonitor and the caller's tag. It then sends a broadcast with action "<package>.WAKEUP",
 * limited to this package, with the tag in "from", and asks ConfigManager to fetch the remote
 * config.
 */
package com.nx.sdk.coinad.keepalive;

import app.ad.cache.ConfigManager;
import app.util.AdLog;
import app.util.MiscUtil;
import com.nx.sdk.coinad.activity.ActivityMonitor;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class KeepAliveManager {

    public static KeepAliveManager instance;
    public Context appContext;
    public KeepAliveManager(Context ctx) {
        // Only the application context is stored, so the singleton does not hold on to an Activity
        // passed in.
        appContext = ctx.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        appContext.getSharedPreferences("fcm", Context.MODE_PRIVATE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        }
    }

    public void wakeUp(String from) {
        // ActivityMonitor.getInstance() is null until ActivityMonitor.init runs, so init must come
        // first or this line throws a NullPointerException.
        AdLog.logDebug("KeepManager", "WAKEUP " + ActivityMonitor.getInstance().getActivityName());
        AdLog.logDebug("KeepManager", "WAKEUP FROM: " + from + "    " + MiscUtil.formatTime(System.currentTimeMillis()));


        Intent intent = new Intent(appContext.getPackageName() + ".WAKEUP");
        // Setting the package means only receivers in this app get the broadcast.
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("from", from);
        appContext.sendBroadcast(intent);

        ConfigManager.getInstance(appContext).fetchRemoteConfig();
    }

    public static KeepAliveManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeepAliveManager(context);
        }
        return instance;
    }
}
