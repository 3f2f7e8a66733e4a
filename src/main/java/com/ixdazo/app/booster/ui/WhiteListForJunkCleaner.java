package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The junk cleaner white list (Settings); its own issue fills it.
 */
public class WhiteListForJunkCleaner extends AppCompatActivity {
}
