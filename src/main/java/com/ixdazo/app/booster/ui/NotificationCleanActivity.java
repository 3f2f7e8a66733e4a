/*
 * Shows the notification clean layout and nothing more; back just finishes it, sending none of the
 * back broadcasts the other screens send.
 */
package com.ixdazo.app.booster.ui;

import android.os.Bundle;

import com.nxtools.app.cn3.booster.R;

public class NotificationCleanActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean);
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
}
