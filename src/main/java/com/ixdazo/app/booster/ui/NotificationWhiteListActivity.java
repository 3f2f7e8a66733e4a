/*
 * Shows the launcher apps returned by AppTaskUtils.loadLauncherApps in a list, building them on a
 * background thread while a progress bar shows. It is opened from the notification manager's more
 * button. Both the back button and the system back key only finish it with a reverse slide and
 * send no broadcast.
 */
package com.ixdazo.app.booster.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixdazo.app.booster.adapter.AppListAdapter;
import com.ixdazo.app.booster.model.AppInfo;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationWhiteListActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    private ListView whiteListView;
    private ImageView backButton;

    private AppListAdapter whiteListAdapter;

    private List<AppInfo> apps;

    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty, so the field is never null before the background load replaces it.
        apps = new ArrayList<>();
        setContentView(R.layout.activity_notification_white_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources()
                    .getColor(R.color.color_FF37B45C)));
        }
        // Fetched on the main thread and then reused by the background load.
        packageManager = getPackageManager();
        bindViews();
        loadApps();
    }

    private void bindViews() {
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        whiteListView = findViewById(R.id.notification_white_list);
    }

    private void loadApps() {
        // The adapter is attached empty; results arrive later through setApps.
        whiteListAdapter = new AppListAdapter(this);
        whiteListView.setAdapter(whiteListAdapter);
        TaskExecutor.runInBackground(new Runnable() {

            @Override
            public void run() {
                // The list is built off the main thread, and the progress bar and adapter are
                // touched only in the UI-thread block below.
                apps = AppTaskUtils.getInstance(NotificationWhiteListActivity.this)
                        .loadLauncherApps(NotificationWhiteListActivity.this, packageManager, true);
                TaskExecutor.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Hides the progress bar only once the apps are ready.
                        progressBar.setVisibility(View.GONE);
                        whiteListAdapter.setApps(apps);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Must follow super.startActivity so the forward slide applies to that launch.
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, with the same reverse slide as the back button.
        finish();
    }
}
