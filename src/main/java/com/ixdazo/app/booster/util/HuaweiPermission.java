/*
 * Pairs one vendor's overlay check and request. check uses the shared app-op check, and request
 * opens the vendor's floating-window list, or the app details page when that activity is not
 * installed.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Huawei EMUI: the system manager's floating-window list.
 */
public class HuaweiPermission {

    public static boolean check(Context context) {
        return MiuiPermission.checkOverlayOp(context);
    }

    public static void request(Context context) {
        MiuiPermission.openPermissionScreen(context, new Intent().setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
    }
}
