/*
 * Shows the launcher apps in a list whose check boxes mirror AppConfig's white list. onCreate
 * attaches an empty adapter, loads the apps on a background thread through AppTaskUtils, and swaps
 * them in on the UI thread while hiding the progress bar. The adapter reads the stored set for
 * every row it binds. Each toggle copies that set, changes one package and stores the copy, so the
 * stored set is the only state the rows share.
 */
package com.ixdazo.app.booster.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdazo.app.booster.model.AppInfo;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The boost white list (Settings, ignore list): the user's launcher apps, each with a check box.
 * A checked app is in AppConfig's "white_list"; every toggle writes the whole set back.
 */
public class WhiteListActivity extends AppCompatActivity {

    /**
     * Changed only on the UI thread. The background load builds its own list, and the copy into
     * this one happens in the UI runnable, so the adapter never sees it half filled.
     */
    private final List<AppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.color_FF37B45C)));
        }
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter is attached while empty so the list appears at once; getCount stays 0 until
        // the load lands.
        final AppAdapter adapter = new AppAdapter();
        ((ListView) findViewById(R.id.white_list)).setAdapter(adapter);
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> loaded = AppTaskUtils.getInstance(WhiteListActivity.this)
                        .loadLauncherApps(WhiteListActivity.this, getPackageManager(), false);
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        // Clearing first keeps the list equal to the latest load instead of
                        // appending to it.
                        apps.clear();
                        apps.addAll(loaded);
                        // The notify follows the change on the same thread, so the ListView never
                        // sees a count that differs from its adapter.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, which is enough because hasStableIds is left false.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a view is inflated only when the ListView has none to reuse.
            // Every field below must therefore be set on each call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_main_list, parent, false);
            }
            final AppInfo info = apps.get(position);
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(info.icon);
            ((TextView) convertView.findViewById(R.id.app_name)).setText(info.appName);
            CheckBox checkBox = convertView.findViewById(R.id.switch_compat);
            // Cleared first, so a recycled row's listener does not save its old app.
            checkBox.setOnCheckedChangeListener(null);
            // Membership is read from AppConfig on each bind, so a row scrolled back into view
            // shows the latest saved state.
            checkBox.setChecked(AppConfig.getInstance(WhiteListActivity.this).getWhiteList().contains(info.packageName));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The stored set must not be edited in place, so a copy is written back.
                    Set<String> set = new HashSet<>(AppConfig.getInstance(WhiteListActivity.this).getWhiteList());
                    if (isChecked) {
                        set.add(info.packageName);
                    } else {
                        set.remove(info.packageName);
                    }
                    // The whole set is stored, so toggles build on each other: checking com.a and
                    // then com.b leaves {com.a, com.b} saved.
                    AppConfig.getInstance(WhiteListActivity.this).setWhiteList(set);
                }
            });
            return convertView;
        }
    }
}
