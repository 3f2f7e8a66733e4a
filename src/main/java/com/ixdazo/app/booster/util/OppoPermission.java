/*
 * check uses the shared app-op check, and request names the vendor security center's
 * floating-window list explicitly. The shared opener falls back to the app details page when that
 * activity is missing.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Oppo ColorOS: the security center's floating-window list.
 */
public class OppoPermission {

    public static boolean check(Context context) {
        return MiuiPermission.checkOverlayOp(context);
    }

    public static void request(Context context) {
        MiuiPermission.openPermissionScreen(context, new Intent().setClassName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
    }
}
