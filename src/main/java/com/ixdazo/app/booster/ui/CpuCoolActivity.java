package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The CPU cooler screen (home cooler button, BOOST_CPUCOOL); its own issue fills it.
 */
public class CpuCoolActivity extends AppCompatActivity {
}
