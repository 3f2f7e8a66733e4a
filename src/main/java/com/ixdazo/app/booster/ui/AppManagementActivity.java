package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The app manager screen (home tile); its own issue fills it.
 */
public class AppManagementActivity extends AppCompatActivity {
}
