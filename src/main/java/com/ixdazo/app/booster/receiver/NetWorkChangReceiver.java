/*
 * Watches connectivity broadcasts and, when Wi-Fi or mobile data connects, may open
 * TimingTaskActivity with type 10. It skips the first connect event this receiver instance sees.
 * It also launches at most once per 60 seconds, using the timestamp kept in AppConfig. Wi-Fi on
 * and off broadcasts are only logged.
 */
package com.ixdazo.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ak.NotificationUtil;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.ui.TimingTaskActivity;
import com.ixdazo.app.booster.util.Logger;

public class NetWorkChangReceiver extends BroadcastReceiver {

    private static String TAG = NetWorkChangReceiver.class.getSimpleName();
    /**
     * Counts connect events per receiver instance, not statically. A new instance starts again at
     * zero and so skips its first connect event.
     */
    int changeCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            //这个监听wifi的打开与关闭，与wifi的连接无关
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e(TAG,"wifiState:" + wifiState );

        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //这个监听网络连接的设置，包括wifi和移动数据的打开和关闭。
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                            networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.i(TAG,networkName(networkInfo.getType()) + "连上");
                        // The post-increment compares the old value. The first connect event (0)
                        // only bumps the count, and each later one (1, 2, ...) can launch.
                        if (changeCount++ > 0) {
                            if (!FuncLimitChecker.checkFunctionLimited(context)) {
                                startTimingActivity(context);
                            }
                        }
                    }
                } else {
                    // Every non-connected or unavailable state lands here, whatever the network
                    // type. networkName gives an empty prefix for types other than Wi-Fi and
                    // mobile.
                    Log.i(TAG,networkName(networkInfo.getType()) + "断开");
                }

            }
        }
    }

    private void startTimingActivity(Context context) {
        // Throttle: the stored time is when the activity was last launched for this event.
        // Example: stored 1,000,000 and now 1,050,000 gives a 50,000 ms gap, which is not over
        // 60,000, so nothing happens.
        long time = AppConfig.requireInstance().getNetSpeedTiming();
        long nowtime = System.currentTimeMillis();
        Logger.log(TAG, "startTimingActivity flag:" + changeCount + ",nowtime:" + nowtime + ",time:" + time);
        if ((nowtime - time) > 60 * 1000) {
            Logger.log(TAG, "startTimingActivity  time");
            Intent i = new Intent(context, TimingTaskActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 10: network speed
            i.putExtra("type_extra", 10);
            // The timestamp is saved before launching, so the next 60 seconds are blocked even if
            // the launch fails.
            AppConfig.requireInstance().setNetSpeedTiming(nowtime);
            NotificationUtil.launch(i);

        }
    }

    /**
     * Returns a log label for the mobile and Wi-Fi types, and an empty string for any other type.
     */
    private String networkName(int value) {
        String ret = "";
        switch (value) {
            case ConnectivityManager.TYPE_MOBILE:
                ret = "3G网络数据";
                break;
            case ConnectivityManager.TYPE_WIFI:
                ret = "WIFI网络";
                break;
        }
        return ret;
    }
}
