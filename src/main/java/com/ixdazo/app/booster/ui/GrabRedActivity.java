/*
 * Drives an on/off switch stored in AppConfig and shows how many red packet notifications
 * NotificationDao holds. Turning the switch on needs notification listener access, overlay drawing
 * on Marshmallow and later, and a passing FloatWindowManager overlay check. Missing permissions
 * are requested as a chain, where each settings screen's return in onActivityResult starts the
 * next step. Whenever the user is sent away, awaitingPermission is set, and onResume turns the
 * switch on once every permission is present. GuideDialogActivity is launched over the settings
 * screens as a hint.
 */
package com.ixdazo.app.booster.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdazo.app.booster.data.NotificationDao;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FloatWindowManager;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.DialogHelper;
import com.nxtools.app.cn3.booster.R;

import java.util.List;

public class GrabRedActivity extends BaseActivity{

    private ImageView grabRedSwitch;
    private TextView grabRedTitleTv;
    private TextView grabRedBodyTv;

    /**
     * True while the user has been sent off to grant a permission; onResume clears it once
     * hasAllPermissions passes.
     */
    private boolean awaitingPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_red);
        // Must follow setContentView, since it reaches into the inflated layout.
        disableFitsSystemWindows();
        initViews();
    }

    private void initViews(){
        grabRedSwitch = findViewById(R.id.switch_grab_red);
        grabRedTitleTv = findViewById(R.id.grab_title_text);
        grabRedBodyTv = findViewById(R.id.grab_body_text);

        findViewById(R.id.title_left_button).setOnClickListener(this);
        findViewById(R.id.grab_history).setOnClickListener(this);
        grabRedSwitch.setOnClickListener(this);
        // Only the switch image is set here; the stored value is not changed until the user taps.
        if (AppConfig.requireInstance().isGrabRedSwitch()) {
            grabRedSwitch.setBackground(getResources().getDrawable(R.drawable.swich_grab_red_open));
        } else {
            grabRedSwitch.setBackground(getResources().getDrawable(R.drawable.switch_grab_red_close));
        }
    }

    private void updateGrabCount(){
        NotificationDao notificationDao = NotificationDao.getInstance(this);
        List<?> notificationInfos = notificationDao.getRedPacketNotifications();
        // A null list counts as zero.
        if(notificationInfos != null){
            grabRedTitleTv.setText(""+notificationInfos.size());
            grabRedBodyTv.setText(String.format(getResources().getString(R.string.grab_red_tip),""+notificationInfos.size()));
        }else{
            grabRedTitleTv.setText("0");
            grabRedBodyTv.setText(String.format(getResources().getString(R.string.grab_red_tip),"0"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //the user visit settings and enable permission, update switch state

            if (awaitingPermission && hasAllPermissions()) {
                awaitingPermission = false;
                setSwitchState(true);
            }

            // Refreshed on every resume, so the count also updates after returning from
            // RedHistoryActivity.
            updateGrabCount();

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.title_left_button:
                finish();
                break;
            case R.id.switch_grab_red:
                // Turning the switch off needs no permission; turning it on goes straight through
                // only when hasAllPermissions is already true.
                if(AppConfig.requireInstance().isGrabRedSwitch()){
                    setSwitchState(false);
                }else{
                    if(hasAllPermissions()){
                        setSwitchState(true);
                    }else{
                        requestNotificationAccess();
                    }
                }
                break;
            case R.id.grab_history:
                Intent intent = new Intent(this, RedHistoryActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Request for notification access
     */
    private void requestNotificationAccess() {
        boolean hasNotificationAccess = AppTaskUtils.isNotificationAccessEnabled(this);

        if (!hasNotificationAccess) {
            awaitingPermission = true;
            // The guide with code 2 is started 100 ms after the settings screen so that it lands
            // on top of it.
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(GrabRedActivity.this, GuideDialogActivity.class);
                    intent.putExtra("permission", 2);
                    startActivity(intent);
                }
            }, 100);
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // Request code 100 is what onActivityResult uses to continue with the overlay step.
            startActivityForResult(intent, 100);
        } else {
            // With listener access already present, the chain starts at the overlay step on
            // Marshmallow and later when drawing is not allowed, and otherwise at the float window
            // check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)){
                requestOverlayPermission();
            }else{
                requestServicePermission();
            }
        }
    }

    /**
     * Does nothing below Marshmallow or when drawing over other apps is already allowed. Otherwise
     * it opens this package's overlay settings with request code 99 and shows the code 5 guide.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)) {
                awaitingPermission = true;
                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(GrabRedActivity.this, GuideDialogActivity.class);
                        intent.putExtra("permission", 5);
                        startActivity(intent);
                    }
                }, 100);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 99);
            }
        }
    }

    /**
     * Last step of the chain: FloatWindowManager's dialog is shown only when it reports no overlay
     * permission, with awaitingPermission set so onResume can finish the job.
     */
    private void requestServicePermission() {
        boolean overlayPermission = FloatWindowManager.getInstance().checkOverlayPermission(this);
        if(!overlayPermission){
            awaitingPermission = true;
            DialogHelper.getInstance().showFloatPermissionDialog(GrabRedActivity.this);
        }
    }

    /**
     * The same checks gate both the tap and the resume path. The Settings.canDrawOverlays test is
     * included only from Marshmallow, where that API exists.
     */
    private boolean hasAllPermissions(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return AppTaskUtils.isNotificationAccessEnabled(this) && Settings.canDrawOverlays(this)
                    && FloatWindowManager.getInstance().checkOverlayPermission(this);
        }else{
            return AppTaskUtils.isNotificationAccessEnabled(this)
                    && FloatWindowManager.getInstance().checkOverlayPermission(this);
        }

    }

    private void setSwitchState(boolean isOpen) {
        if (isOpen) {
            grabRedSwitch.setBackground(getResources().getDrawable(R.drawable.swich_grab_red_open));
        } else {
            grabRedSwitch.setBackground(getResources().getDrawable(R.drawable.switch_grab_red_close));
        }
        // Stores the state, so the next initViews reads it back.
        AppConfig.requireInstance().setGrabRedSwitch(isOpen);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes are ignored; each return just runs the next step, which checks its own
        // permission.
        if(requestCode == 100){
            requestOverlayPermission();
        }
        if(requestCode == 99){
            requestServicePermission();
        }
    }


    /**
     * From KitKat on, turns off fitsSystemWindows on the layout's root view, the first child of
     * android.R.id.content, so that root no longer takes padding for the system bars.
     */
    private void disableFitsSystemWindows() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup contentView = findViewById(android.R.id.content);
            if (contentView.getChildCount() > 0) {
                ViewGroup root = (ViewGroup) contentView.getChildAt(0);
                if (root != null) {
                    root.setFitsSystemWindows(false);
                }
            }
        }
    }
}
