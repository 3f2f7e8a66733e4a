/*
 * Reports whether the app holds everything it asks for: five runtime permissions, enabled
 * notifications, exemption from battery optimization, overlay permission and usage-stats access.
 * The answer is true only when all of them hold.
 */
package com.ixdazo.app.booster.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;

import com.ixdazo.app.booster.builder.NotificationHelper;
import com.ixdazo.app.booster.util.AppTaskUtils;

public class PermissionChecker {
    private final static String tag = "PermissionChecker";

    private PermissionChecker() {

    }

    /**
     * Returns false at the first denied runtime permission, before any of the other checks run.
     */
    public static boolean hasAllPermissions(Context context) {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE};

        int length = permissions.length;

        for (int i = 0; i < length; i++) {
            if (isPermissionDenied(context, permissions[i])) {
                return false;
            }
        }

        // every check runs, even when an earlier one has failed
        boolean notificationEnabled = NotificationHelper.isNotificationEnabled(context);
        boolean batteryIgnored = isBatteryOptimizationIgnored(context);
        boolean overlayGranted = FloatWindowManager.getInstance().checkOverlayPermission(context);
        // The result of getInstance is discarded; the call is made just before the usage-stats
        // check.
        AppTaskUtils.getInstance(context);
        boolean usageGranted = AppTaskUtils.isUsageStatsGranted(context);

        return notificationEnabled && batteryIgnored && overlayGranted && usageGranted;
    }

    public static boolean isBatteryOptimizationIgnored(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Below API 23 this is true without asking PowerManager. The short-circuit keeps
        // isIgnoringBatteryOptimizations, an API 23 method, from being called there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    private static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }
}
