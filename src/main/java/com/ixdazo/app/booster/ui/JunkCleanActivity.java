package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The junk clean screen (home circle, BOOST_CLEAN); its own issue fills it.
 */
public class JunkCleanActivity extends AppCompatActivity {
}
