/*
 * Shows two radio buttons checked from AppConfig.isCelsius. Tapping either one stores that unit
 * and closes the screen; the back button closes it unchanged.
 */
package com.ixdazo.app.booster.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;

import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.nxtools.app.cn3.booster.R;

/**
 * The temperature unit setting (Settings): Celsius or Fahrenheit, saved in AppConfig and read by
 * TempFormatter. Settings shows the new unit when it resumes.
 */
public class TempUnitActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_unit);
        // setStatusBarColor exists only from API 21; older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.color_FF37B45C)));
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        RadioButton celsius = findViewById(R.id.celsius_btn);
        RadioButton fahrenheit = findViewById(R.id.fahrenheit_btn);
        celsius.setChecked(AppConfig.getInstance(this).isCelsius());
        // Exactly one of the two starts checked.
        fahrenheit.setChecked(!AppConfig.getInstance(this).isCelsius());
        celsius.setOnClickListener(this);
        fahrenheit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.celsius_btn:
                // Tapping the unit already set stores the same value and still closes.
                AppConfig.getInstance(this).setCelsius(true);
                break;
            case R.id.fahrenheit_btn:
                AppConfig.getInstance(this).setCelsius(false);
                break;
            // The back button lands here and only closes.
            default:
                break;
        }
        finish();
    }
}
