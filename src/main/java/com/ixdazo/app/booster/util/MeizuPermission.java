/*
 * check uses the shared app-op check. request builds an explicit intent to the vendor security
 * app's per-app page, puts this app's package name in an extra, and hands it to the shared opener,
 * which falls back to app details.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Meizu Flyme: its security app's per-app page.
 */
public class MeizuPermission {

    public static boolean check(Context context) {
        return MiuiPermission.checkOverlayOp(context);
    }

    public static void request(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        MiuiPermission.openPermissionScreen(context, intent);
    }
}
