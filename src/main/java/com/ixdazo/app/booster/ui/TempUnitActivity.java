package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The temperature unit setting (Settings); its own issue fills it.
 */
public class TempUnitActivity extends AppCompatActivity {
}
