/*
 * Shows a settings screen whose rows each mirror one boolean flag in AppConfig. initViews reads
 * every flag into its RadioButton and registers the activity as click listener on each row and on
 * most switches. onClick flips the stored flag and sets the switch to match. The notification
 * toggle also posts or cancels a notification and can open the system notification settings.
 * Enabling notification cleaning waits for a DialogHelper confirmation. onResume refreshes the
 * temperature-unit label and re-posts the boost notification when that setting is on. Every
 * startActivity and finish is paired with a custom slide transition.
 */
package com.ixdazo.app.booster.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdazo.app.booster.builder.NotificationHelper;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.ixdazo.app.booster.util.DialogHelper;
import com.nxtools.app.cn3.booster.R;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the current temperature unit; it is refreshed in onResume so a change made in
     * TempUnitActivity appears when the user comes back.
     */
    private TextView tempUnitText;
    private RadioButton notificationSwitch;
    private RadioButton notificationMgrSwitch;

    /**
     * Each of these switches shows one AppConfig flag; it is set from the flag in initViews and
     * rewritten in onClick.
     */
    private RadioButton timingOptimizeSwitch;
    private RadioButton timingCleanSwitch;
    private RadioButton timingBoostSwitch;
    private RadioButton packageRemoveSwitch;
    private RadioButton packageCleanSwitch;
    private RadioButton timingCoolSwitch;
    private RadioButton timingBatterySwitch;
    private RadioButton timingFinishCallSwitch;
    private RadioButton timingMissedCallSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task description is applied before the layout is set; initViews must run before
        // onResume, which reads tempUnitText.
        AppTaskUtils.applyTaskDescription(this);
        setContentView(R.layout.activity_menu);
        initViews();
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.color_FF37B45C)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tempUnitText != null)
            updateTempUnitText();
        // Posting the notification on every resume while the setting is on puts it back if it was
        // removed while the screen was away.
        if (AppConfig.getInstance(this).isNotificationShow()) {
            NotificationHelper.showBoostNotification(this);
        }

    }

    private void initViews() {
        RelativeLayout tempUnitButton = findViewById(R.id.temp_unit_button);
        tempUnitText = findViewById(R.id.temp_unit);
        notificationSwitch =  findViewById(R.id.notification_switch);
        // The switch shows the stored value; a tap goes to onClick, which reads the flag again
        // instead of trusting the switch.
        notificationSwitch.setChecked(AppConfig.getInstance(this).isNotificationShow());
        notificationSwitch.setOnClickListener(this);


        updateTempUnitText();

        RelativeLayout ignoreListButton = findViewById(R.id.ignore_list_button);

        ImageView backButton = findViewById(R.id.btn_back);
        RelativeLayout notificationButton = findViewById(R.id.notification_btn);
        notificationButton.setOnClickListener(this);
        // The notification row is hidden when FuncLimitChecker reports a limit; its listener is
        // still set, but a GONE view receives no taps.
        if(!FuncLimitChecker.checkFunctionLimited(this)){
            notificationButton.setVisibility(View.VISIBLE);
        }else{
            notificationButton.setVisibility(View.GONE);
        }

        RelativeLayout notificationMgrButton = findViewById(R.id.notification_mgr_btn);
        notificationMgrButton.setOnClickListener(this);
        notificationMgrSwitch = findViewById(R.id.notification_mgr_switch);
        notificationMgrSwitch.setChecked(AppConfig.getInstance(this).isNotificationCleanEnabled());
        notificationMgrSwitch.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so setClickable(false) must come after it;
        // the switch then takes no clicks itself, and taps on it reach the notification_mgr_btn
        // row, whose case requires the confirmation dialog before enabling.
        notificationMgrSwitch.setClickable(false);

        findViewById(R.id.whitelist_for_tasker).setOnClickListener(this);
        findViewById(R.id.whitelist_for_junk_cleaner).setOnClickListener(this);

        tempUnitButton.setOnClickListener(this);
        ignoreListButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        RelativeLayout timingOptimizeButton = findViewById(R.id.timing_optimize_btn);
        timingOptimizeSwitch =  findViewById(R.id.timing_optimize_switch);
        RelativeLayout timingCleanButton = findViewById(R.id.timing_clean_btn);
        timingCleanSwitch =  findViewById(R.id.timing_clean_switch);
        RelativeLayout timingBoostButton = findViewById(R.id.timing_boost_btn);
        timingBoostSwitch =  findViewById(R.id.timing_boost_switch);
        RelativeLayout packageRemoveButton = findViewById(R.id.package_remove_btn);
        packageRemoveSwitch =  findViewById(R.id.package_remove_switch);
        RelativeLayout packageCleanButton = findViewById(R.id.package_clean_btn);
        packageCleanSwitch =  findViewById(R.id.package_clean_switch);

        timingCoolSwitch =  findViewById(R.id.timing_cool_switch);
        RelativeLayout timingCoolButton = findViewById(R.id.timing_cool_btn);
        timingBatterySwitch =  findViewById(R.id.timing_battery_switch);
        RelativeLayout timingBatteryButton = findViewById(R.id.timing_battery_btn);

        timingFinishCallSwitch =  findViewById(R.id.timing_finish_call_switch);
        RelativeLayout timingFinishCallButton = findViewById(R.id.timing_finish_call_btn);
        timingMissedCallSwitch =  findViewById(R.id.timing_missed_call_switch);
        RelativeLayout timingMissedCallButton = findViewById(R.id.timing_missed_call_btn);

        // All nine switches start from their stored flags, so the screen matches AppConfig when it
        // opens.
        timingOptimizeSwitch.setChecked(AppConfig.getInstance(this).isTimingOptimizationOpened());
        timingCleanSwitch.setChecked(AppConfig.getInstance(this).isTimingCleanOpened());
        timingBoostSwitch.setChecked(AppConfig.getInstance(this).isTimingBoostOpened());
        packageRemoveSwitch.setChecked(AppConfig.getInstance(this).isPackageRemoveOpened());
        packageCleanSwitch.setChecked(AppConfig.getInstance(this).isPackageCleanOpened());
        timingCoolSwitch.setChecked(AppConfig.getInstance(this).isTimingCoolOpened());
        timingBatterySwitch.setChecked(AppConfig.getInstance(this).isTimingBatteryOpened());
        timingFinishCallSwitch.setChecked(AppConfig.getInstance(this).isFinishCallOpened());
        timingMissedCallSwitch.setChecked(AppConfig.getInstance(this).isMissedCallOpened());
        timingOptimizeButton.setOnClickListener(this);
        timingCleanButton.setOnClickListener(this);
        timingBoostButton.setOnClickListener(this);
        packageRemoveButton.setOnClickListener(this);
        packageCleanButton.setOnClickListener(this);
        timingCoolButton.setOnClickListener(this);
        timingBatteryButton.setOnClickListener(this);
        timingFinishCallButton.setOnClickListener(this);
        timingMissedCallButton.setOnClickListener(this);

        // The switches get the same listener as their rows because a tap on a clickable
        // RadioButton is consumed by the button and never reaches the row.
        timingOptimizeSwitch.setOnClickListener(this);
        timingCleanSwitch.setOnClickListener(this);
        timingBoostSwitch.setOnClickListener(this);
        packageRemoveSwitch.setOnClickListener(this);
        packageCleanSwitch.setOnClickListener(this);
        timingCoolSwitch.setOnClickListener(this);
        timingBatterySwitch.setOnClickListener(this);
        timingFinishCallSwitch.setOnClickListener(this);
        timingMissedCallSwitch.setOnClickListener(this);

    }

    /**
     * Uses requireInstance() without a context; it is called only after initViews has already
     * called AppConfig.getInstance(this).
     */
    private void updateTempUnitText() {
        if(AppConfig.requireInstance().isCelsius()) {
            tempUnitText.setText(R.string.celsius);
        } else {
            tempUnitText.setText(R.string.fahrenheit);
        }
    }

    /**
     * overridePendingTransition has to follow finish() directly to replace the default exit
     * animation with the slide-out pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    /**
     * The same transition pairing applies to every activity started from here, including the
     * two-argument overload below.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    /**
     * Each toggle case decides the new state from the stored flag, not from the switch. A
     * RadioButton click can only check it, so the code overwrites that. For example, with the flag
     * true and the switch tapped, the switch stays checked on its own, and the code then sets it
     * unchecked and stores false.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.temp_unit_button:
                startActivity(new Intent(this, TempUnitActivity.class));
                break;
            case R.id.ignore_list_button:
                startActivity(new Intent(this, WhiteListActivity.class));
                break;
            case R.id.notification_btn:
            case R.id.notification_switch:

                //开启状态的开关
                if (AppConfig.getInstance(getApplicationContext()).isNotificationShow()) {
                    // Switching off stores false and cancels the posted notification with id 100
                    // through the system NotificationManager.
                    notificationSwitch.setChecked(false);
                    AppConfig.getInstance(getApplicationContext()).setNotificationShow(false);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(100);
                } else {

                    // Switching on stores true and posts the notification first, then checks
                    // whether the app may post notifications at all.
                    notificationSwitch.setChecked(true);
                    AppConfig.getInstance(getApplicationContext()).setNotificationShow(true);
                    NotificationHelper.showBoostNotification(this);

                    boolean notificationEnabled = NotificationHelper.isNotificationEnabled(this);

                    if(DebugConfig.debugEnabled) Log.d("SettingsActivity","notificationEnabled:"+notificationEnabled);

                    // When notifications are blocked for the app, the system notification settings
                    // open so the user can allow them; the stored flag stays true either way.
                    if(!notificationEnabled) {
                        NotificationHelper.openNotificationSettings(this);
                    }
                }
                break;

            case R.id.notification_mgr_btn:
            case R.id.notification_mgr_switch:
                // Disabling takes effect at once; enabling happens only in the dialog's click
                // listener, so dismissing the dialog leaves both the switch and the flag off.
                if (AppConfig.getInstance(this).isNotificationCleanEnabled()){
                    notificationMgrSwitch.setChecked(false);
                    AppConfig.getInstance(getApplicationContext()).setNotificationCleanEnabled(false);
                }else{
                    DialogHelper.getInstance().showNotificationDisableDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notificationMgrSwitch.setChecked(true);
                            AppConfig.getInstance(getApplicationContext()).setNotificationCleanEnabled(true);
                        }
                    });

                }
                break;

            case R.id.whitelist_for_tasker:
                startActivity(new Intent(this, WhiteListforTaskKillerActivity.class));
                break;
            case R.id.whitelist_for_junk_cleaner:
                startActivity(new Intent(this, WhiteListForJunkCleaner.class));
                break;

            // This and the remaining toggle cases follow one pattern: read the flag, then set the
            // switch and the flag to its opposite, keeping the two in step.
            case R.id.timing_optimize_btn:
            case R.id.timing_optimize_switch:
                if (AppConfig.getInstance(this).isTimingOptimizationOpened()){
                    timingOptimizeSwitch.setChecked(false);
                    AppConfig.getInstance(this).setTimingOptimizationOpened(false);
                }else{
                    timingOptimizeSwitch.setChecked(true);
                    AppConfig.getInstance(this).setTimingOptimizationOpened(true);
                }


                break;
            case R.id.timing_clean_btn:
            case R.id.timing_clean_switch:
                if (AppConfig.getInstance(this).isTimingCleanOpened()){
                    timingCleanSwitch.setChecked(false);
                    AppConfig.getInstance(this).setTimingCleanOpened(false);
                }else{
                    timingCleanSwitch.setChecked(true);
                    AppConfig.getInstance(this).setTimingCleanOpened(true);
                }
                break;
            case R.id.timing_boost_btn:
            case R.id.timing_boost_switch:
                if (AppConfig.getInstance(this).isTimingBoostOpened()){
                    timingBoostSwitch.setChecked(false);
                    AppConfig.getInstance(this).setTimingBoostOpened(false);
                }else{
                    timingBoostSwitch.setChecked(true);
                    AppConfig.getInstance(this).setTimingBoostOpened(true);
                }
                break;
            case R.id.timing_cool_btn:
            case R.id.timing_cool_switch:
                if (AppConfig.getInstance(this).isTimingCoolOpened()){
                    timingCoolSwitch.setChecked(false);
                    AppConfig.getInstance(this).setTimingCoolOpened(false);
                }else{
                    timingCoolSwitch.setChecked(true);
                    AppConfig.getInstance(this).setTimingCoolOpened(true);
                }
                break;
            case R.id.timing_battery_btn:
            case R.id.timing_battery_switch:
                if (AppConfig.getInstance(this).isTimingBatteryOpened()){
                    timingBatterySwitch.setChecked(false);
                    AppConfig.getInstance(this).setTimingBatteryOpened(false);
                }else{
                    timingBatterySwitch.setChecked(true);
                    AppConfig.getInstance(this).setTimingBatteryOpened(true);
                }
                break;
            case R.id.timing_finish_call_btn:
            case R.id.timing_finish_call_switch:
                if (AppConfig.getInstance(this).isFinishCallOpened()){
                    timingFinishCallSwitch.setChecked(false);
                    AppConfig.getInstance(this).setFinishCallOpened(false);
                }else{
                    timingFinishCallSwitch.setChecked(true);
                    AppConfig.getInstance(this).setFinishCallOpened(true);
                }
                break;
            case R.id.timing_missed_call_btn:
            case R.id.timing_missed_call_switch:
                if (AppConfig.getInstance(this).isMissedCallOpened()){
                    timingMissedCallSwitch.setChecked(false);
                    AppConfig.getInstance(this).setMissedCallOpened(false);
                }else{
                    timingMissedCallSwitch.setChecked(true);
                    AppConfig.getInstance(this).setMissedCallOpened(true);
                }
                break;


            // The package toggles use the same read-then-invert pattern as the timing toggles
            // above.
            case R.id.package_remove_btn:
            case R.id.package_remove_switch:
                if (AppConfig.getInstance(this).isPackageRemoveOpened()){
                    packageRemoveSwitch.setChecked(false);
                    AppConfig.getInstance(this).setPackageRemoveOpened(false);
                }else{
                    packageRemoveSwitch.setChecked(true);
                    AppConfig.getInstance(this).setPackageRemoveOpened(true);
                }
                break;

            case R.id.package_clean_btn:
            case R.id.package_clean_switch:
                if (AppConfig.getInstance(this).isPackageCleanOpened()){
                    packageCleanSwitch.setChecked(false);
                    AppConfig.getInstance(this).setPackageCleanOpened(false);
                }else{
                    packageCleanSwitch.setChecked(true);
                    AppConfig.getInstance(this).setPackageCleanOpened(true);
                }
                break;

            // Clicks on views without a matching id are ignored.
            default:
                break;
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back goes through finish so the custom exit animation is used; btn_back also reaches here
     * through onBackPressed.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }
}
