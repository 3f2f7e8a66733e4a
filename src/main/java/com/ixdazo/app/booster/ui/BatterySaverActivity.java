package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The battery saver screen (home tile, BOOST_BATTERY); its own issue fills it.
 */
public class BatterySaverActivity extends AppCompatActivity {
}
