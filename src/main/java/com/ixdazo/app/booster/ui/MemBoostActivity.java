package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The memory boost screen (home boost button, BOOST_MEMBOOST); its own issue fills it.
 */
public class MemBoostActivity extends AppCompatActivity {
}
