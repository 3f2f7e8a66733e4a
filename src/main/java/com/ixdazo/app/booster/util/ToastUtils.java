/*
 * Both methods share one static Toast, created on first use from the BoostApplication instance.
 * Later calls only change its text and duration before showing it again, so a new message replaces
 * the current one instead of queuing behind it.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;
import android.widget.Toast;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.nxtools.app.cn3.booster.R;

/**
 * Function: Toast封装类，单例Toast，返回连续Toast只影响Toast内容，不改变显示的时长
 */
public class ToastUtils {

    private static Toast toast;

    public static void show(String text) {
        if (toast == null) {
            toast = Toast.makeText(BoostApplication.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showNetworkError(final Context context) {
        // The work is posted through TaskExecutor; the message text comes from the given context's
        // resources, while the Toast itself is built on the application instance.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(BoostApplication.getInstance(), context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                } else {
                    toast.setText(context.getResources().getString(R.string.network_error));
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }
}
