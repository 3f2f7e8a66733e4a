/*
 * Base screen that sets the task icon on create and ignores the back key. Between resume and pause
 * it holds ActivityMonitor's selfResume flag true, and it closes with no exit animation.
 */
package com.nx.sdk.coinad.activity;

import app.util.MiscUtil;

import android.app.Activity;
import android.os.Bundle;

public class CommonContainerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiscUtil.setTaskIcon(this);
    }

    /**
     * back key is ignored
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMonitor.setSelfResume(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityMonitor.setSelfResume(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the close transition.
        overridePendingTransition(0, 0);
    }
}
