/*
 * Checks and requests the overlay permission on 360 devices by handing both steps to
 * MiuiPermission's helpers.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on 360 (Qiku): the settings' overlay page.
 */
public class QikuPermission {

    public static boolean check(Context context) {
        return MiuiPermission.checkOverlayOp(context);
    }

    public static void request(Context context) {
        // The intent names the settings app's overlay activity explicitly by package and class.
        MiuiPermission.openPermissionScreen(context, new Intent().setClassName("com.android.settings",
                "com.android.settings.Settings$OverlaySettingsActivity"));
    }
}
