/*
 * Holds one vendor's request screen plus two package-private helpers that every vendor permission
 * class calls. checkOverlayOp reads the overlay app op through reflection. openPermissionScreen
 * launches a given vendor intent, or falls back to the app details page. check and request form
 * the public pair that the other vendor classes copy.
 */
package com.ixdazo.app.booster.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

import java.lang.reflect.Method;

/**
 * Overlay permission on MIUI. Also holds the check and the screen opening that all five vendor
 * classes share.
 */
public class MiuiPermission {
    /**
     * The same tag is used for failures in the shared helpers, whichever vendor class called them.
     */
    private static final String TAG = "VendorPermission";

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, a hidden constant. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean check(Context context) {
        return checkOverlayOp(context);
    }

    public static void request(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        openPermissionScreen(context, intent);
    }

    /**
     * Asks AppOpsManager whether this app may draw over other apps. The op check is hidden, so it
     * is called by reflection. Before API 19 there are no app ops and the permission is granted.
     */
    static boolean checkOverlayOp(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // The method is looked up by name on every call, and a missing method or a failing
            // invoke ends in the catch below.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Process.myUid(),
                    context.getPackageName());
            // Only MODE_ALLOWED counts as granted. Ignored, errored and default modes all give
            // false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            if (DebugConfig.DEBUG) Log.d(TAG, "checkOp failed", e);
            // Any reflection or service failure reports the permission as not granted.
            return false;
        }
    }

    /** Opens the vendor screen, or the app's details page when the vendor screen is not there. */
    static void openPermissionScreen(Context context, Intent intent) {
        // NEW_TASK lets the screen start from a context that is not an activity, such as the
        // application or a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed activity matches, which happens on other
        // vendors' devices. Without this check, startActivity would throw.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            // The replacement is a new Intent, so it needs the flag again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
