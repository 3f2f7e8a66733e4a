package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The boost white list (Settings); its own issue fills it.
 */
public class WhiteListActivity extends AppCompatActivity {
}
