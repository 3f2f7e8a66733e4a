/*
 * Fills a TaskKillerWhitelistAdapter with the user apps that AppTaskUtils loads off the main
 * thread, handing them over on the UI thread and hiding the progress bar. Leaving through the back
 * button, or through any other call to finish, plays a left-enter, right-exit transition.
 */
package com.ixdazo.app.booster.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixdazo.app.booster.adapter.TaskKillerWhitelistAdapter;
import com.ixdazo.app.booster.model.AppInfo;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.nxtools.app.cn3.booster.R;

import java.util.List;

/**
 * The task killer white list (Settings): the user apps, each with a box that keeps it out of the
 * boost, cooler and battery saver scans. The apps are loaded in the background.
 */
public class WhiteListforTaskKillerActivity extends BaseActivity implements View.OnClickListener {

    private TaskKillerWhitelistAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list_for_task_killer);
        findViewById(R.id.back_btn).setOnClickListener(this);
        // The adapter is created before the load starts, so the list exists, empty, while the
        // background task runs.
        adapter = new TaskKillerWhitelistAdapter(this);
        ((ListView) findViewById(R.id.white_list)).setAdapter(adapter);
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> apps = AppTaskUtils.getInstance(WhiteListforTaskKillerActivity.this)
                        .loadUserApps(WhiteListforTaskKillerActivity.this);
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        // The apps reach the adapter on the UI thread, the same thread the
                        // ListView reads it on.
                        adapter.setApps(apps);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition takes effect right after finish, so it follows super.finish.
        // Because finish itself is overridden, every way out of the screen gets this animation.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
