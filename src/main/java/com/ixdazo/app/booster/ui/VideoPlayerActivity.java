package com.ixdazo.app.booster.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Plays the video whose path comes in the "url" extra (other-files list); its own issue fills it.
 */
public class VideoPlayerActivity extends AppCompatActivity {
}
