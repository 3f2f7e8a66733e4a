/*
 * Builds one row per entry of NAMES and keeps each row's button in step with the real grant state.
 * One index ties everything together. It picks the name, the check in isGranted and the action in
 * request, and for 0-4 also the runtime permission and the request code. refresh runs on every
 * resume and after each runtime prompt, so a grant made on a settings screen shows when the user
 * comes back.
 */
package com.ixdazo.app.booster.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdazo.app.booster.builder.NotificationHelper;
import com.ixdazo.app.booster.settings.FloatWindowManager;
import com.ixdazo.app.booster.settings.PermissionChecker;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.nxtools.app.cn3.booster.R;

/**
 * Lists what PermissionChecker.hasAllPermissions checks, each row with its state and a button that
 * asks for it: the runtime permissions through the system prompt, the others through their
 * settings screens (with the guide overlay where the app has one).
 */
public class PermissionActivity extends BaseActivity {

    /** Rows 0-4 are runtime permissions; the four after them are settings. */
    private static final String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * These indexes must match the order of NAMES and of the rows; anything below 5 is a runtime
     * permission.
     */
    private static final int NOTIFICATION = 5;
    private static final int BATTERY = 6;
    private static final int OVERLAY = 7;
    private static final int USAGE = 8;
    private static final int[] NAMES = {
            R.string.permission_storage,
            R.string.permission_location,
            R.string.permission_contacts,
            R.string.permission_call_log,
            R.string.permission_phone,
            R.string.permission_notification,
            R.string.permission_battery,
            R.string.permission_overlay,
            R.string.permission_usage};

    /**
     * Its children are the rows in NAMES order; refresh finds row i by getChildAt(i).
     */
    private LinearLayout permissionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        permissionList = findViewById(R.id.permission_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < NAMES.length; i++) {
            // Copied to a final so the click listener keeps this row's index.
            final int item = i;
            // Inflated against the list for its layout parameters but not attached; addView then
            // adds it in order.
            View row = inflater.inflate(R.layout.item_permission, permissionList, false);
            ((TextView) row.findViewById(R.id.permission_name)).setText(NAMES[i]);
            row.findViewById(R.id.permission_request).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    request(item);
                }
            });
            permissionList.addView(row);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings changed on another screen show here on return.
        refresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < NAMES.length; i++) {
            boolean granted = isGranted(i);
            Button button = permissionList.getChildAt(i).findViewById(R.id.permission_request);
            // A granted row's button is disabled, so only missing permissions can be tapped.
            button.setEnabled(!granted);
            button.setText(granted ? R.string.permission_granted : R.string.permission_allow);
        }
    }

    private boolean isGranted(int item) {
        switch (item) {
            case NOTIFICATION:
                return NotificationHelper.isNotificationEnabled(this);
            case BATTERY:
                return PermissionChecker.isBatteryOptimizationIgnored(this);
            case OVERLAY:
                return FloatWindowManager.getInstance().checkOverlayPermission(this);
            case USAGE:
                return AppTaskUtils.isUsageStatsGranted(this);
            // Indexes 0-4 reach here and check the runtime permission at the same index.
            default:
                return ContextCompat.checkSelfPermission(this, RUNTIME_PERMISSIONS[item])
                        == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void request(int item) {
        switch (item) {
            case NOTIFICATION:
                NotificationHelper.openNotificationSettings(this);
                break;
            case BATTERY:
                // Opens the system prompt that lets this package be left out of battery
                // optimization.
                startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + getPackageName())));
                break;
            case OVERLAY:
                FloatWindowManager.getInstance().requestOverlayPermission(this);
                // 5 here and 3 below are the values GuideDialogActivity receives as its
                // "permission" extra.
                showGuide(5);
                break;
            case USAGE:
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                showGuide(3);
                break;
            default:
                // The index doubles as the request code; the result refreshes every row whatever
                // the code is.
                ActivityCompat.requestPermissions(this, new String[]{RUNTIME_PERMISSIONS[item]}, item);
                break;
        }
    }

    /** The guide lands on top of the settings screen just opened. */
    private void showGuide(final int permission) {
        // Posted 100 ms later rather than started at once; the intent carries the guide's number.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PermissionActivity.this, GuideDialogActivity.class);
                intent.putExtra("permission", permission);
                startActivity(intent);
            }
        }, 100);
    }
}
