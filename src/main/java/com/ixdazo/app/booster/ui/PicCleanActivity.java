package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The picture clean screen (home tile); its own issue fills it.
 */
public class PicCleanActivity extends AppCompatActivity {
}
