/*
 * Shows one on/off setting chosen by the intent extra "type_extra", an int from 1 to 7 that
 * selects one of seven AppConfig flags. initViews sets the title text and the switch state from
 * the selected flag. A tap on the row flips the switch and writes its new state back to that flag.
 * Any other type value leaves the title as laid out and makes taps change only the switch.
 */
package com.ixdazo.app.booster.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.nxtools.app.cn3.booster.R;

public class SingleSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private RadioButton switchView;
    /**
     * Selects the flag: 1 timing optimization, 2 timing clean, 3 timing boost, 4 package clean, 5
     * package remove, 6 timing cool, 7 timing battery; the initial 1 is replaced in onCreate.
     */
    private int settingType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_setting);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.color_FF37B45C)));
        }
        // When the extra is missing, the default 1 selects timing optimization.
        settingType = getIntent().getIntExtra("type_extra",1);

        initViews();
    }


    /**
     * Only the back button and the row get the click listener; the switch is not registered here.
     */
    private void initViews() {
        ImageView backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        TextView settingTitle = findViewById(R.id.single_setting_title);
        switchView = findViewById(R.id.single_setting_switch);
        RelativeLayout settingBtn = findViewById(R.id.single_setting_btn);

        // A type outside 1 to 7 falls to default, so the title keeps its layout text and the
        // switch keeps its layout state.
        switch (settingType){
            case 1:
                settingTitle.setText(R.string.timing_optimization);
                switchView.setChecked(AppConfig.getInstance(this).isTimingOptimizationOpened());
                break;
            case 2:
                settingTitle.setText(R.string.timing_clean);
                switchView.setChecked(AppConfig.getInstance(this).isTimingCleanOpened());
                break;
            case 3:
                settingTitle.setText(R.string.timing_boost);
                switchView.setChecked(AppConfig.getInstance(this).isTimingBoostOpened());
                break;
            case 4:
                settingTitle.setText(R.string.package_clean);
                switchView.setChecked(AppConfig.getInstance(this).isPackageCleanOpened());
                break;
            case 5:
                settingTitle.setText(R.string.package_remove_clean);
                switchView.setChecked(AppConfig.getInstance(this).isPackageRemoveOpened());
                break;
            case 6:
                settingTitle.setText(getResources().getString(R.string.timing_cool));
                switchView.setChecked(AppConfig.getInstance(this).isTimingCoolOpened());
                break;
            case 7:
                settingTitle.setText(getResources().getString(R.string.timing_battery));
                switchView.setChecked(AppConfig.getInstance(this).isTimingBatteryOpened());
                break;


            default:
                break;
        }

        settingBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.single_setting_switch:
            case R.id.single_setting_btn:
                // The switch is flipped first and its new checked state is stored, so the stored
                // value follows the display. For example, with type 3 and the switch checked, it
                // becomes unchecked and setTimingBoostOpened(false) runs.
                switchView.setChecked(!switchView.isChecked());
                // No case matches a type outside 1 to 7, so nothing is written to AppConfig.
                switch (settingType){
                    case 1:
                        AppConfig.getInstance(this).setTimingOptimizationOpened(switchView.isChecked());
                        break;
                    case 2:
                        AppConfig.getInstance(this).setTimingCleanOpened(switchView.isChecked());
                        break;
                    case 3:
                        AppConfig.getInstance(this).setTimingBoostOpened(switchView.isChecked());
                        break;
                    case 4:
                        AppConfig.getInstance(this).setPackageCleanOpened(switchView.isChecked());
                        break;
                    case 5:
                        AppConfig.getInstance(this).setPackageRemoveOpened(switchView.isChecked());
                        break;
                    case 6:
                        AppConfig.getInstance(this).setTimingCoolOpened(switchView.isChecked());
                        break;
                    case 7:
                        AppConfig.getInstance(this).setTimingBatteryOpened(switchView.isChecked());
                        break;

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish, the same path the back button uses.
        this.finish();
    }
}
