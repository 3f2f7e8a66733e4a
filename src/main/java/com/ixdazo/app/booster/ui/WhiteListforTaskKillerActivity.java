package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The task killer white list (Settings); its own issue fills it.
 */
public class WhiteListforTaskKillerActivity extends AppCompatActivity {
}
