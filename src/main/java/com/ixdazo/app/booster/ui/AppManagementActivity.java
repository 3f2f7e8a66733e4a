/*
 * Lists launcher apps and keeps the list in step with sorting and uninstalls. A background load on
 * every resume and the size updates from AppTaskUtils both end in onAppsUpdated. It sorts the new
 * list by the chosen comparator and swaps it into apps on the main thread. apps is the adapter's
 * data and changes only there. The sort buttons change only the comparator and feed a copy of the
 * current list back through the same path.
 */
package com.ixdazo.app.booster.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdazo.app.booster.model.AppInfo;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.ixdazo.app.booster.util.DateFormatter;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app manager (home tile): the user's launcher apps with size and install date, sorted by
 * name, size or install time. Tapping an app asks the system to uninstall it; the list is loaded
 * again on each resume, so a removed app drops out.
 */
public class AppManagementActivity extends AppCompatActivity implements AppTaskUtils.AppListListener {

    private final List<AppInfo> apps = new ArrayList<>();
    /**
     * Name order until a sort button is checked; read on the main thread each time a list is
     * shown.
     */
    private Comparator<AppInfo> order = AppTaskUtils.BY_NAME;
    private AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_management);
        if (Build.VERSION.SDK_INT >= 21) {
            // The status bar color can be set only from API 21 on; the resource color is passed
            // through toOpaqueColor first.
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.color_FF37B45C)));
        }
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((RadioGroup) findViewById(R.id.sort_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.sort_by_size) {
                    order = AppTaskUtils.BY_CACHE_SIZE;
                } else if (checkedId == R.id.sort_by_time) {
                    order = AppTaskUtils.BY_INSTALL_TIME;
                } else {
                    order = AppTaskUtils.BY_NAME;
                }
                // A copy is needed: onAppsUpdated clears apps before adding the list, so passing
                // apps itself would leave the screen empty.
                onAppsUpdated(new ArrayList<>(apps));
            }
        });
        adapter = new AppAdapter();
        ListView listView = findViewById(R.id.app_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes apps in the same sorted order the adapter shows. The system
                // uninstall screen opens for that package, and a removed app leaves the list on
                // the next resume.
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + apps.get(position).packageName));
                startActivity(intent);
            }
        });
        // Before API 26 the sizes arrive one by one through this listener.
        AppTaskUtils.getInstance(this).setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Loading runs off the main thread, and the result is copied so that sorting it
                // later does not touch the list AppTaskUtils returned.
                onAppsUpdated(new ArrayList<>(AppTaskUtils.getInstance(AppManagementActivity.this)
                        .loadLauncherApps(AppManagementActivity.this, getPackageManager(), false)));
            }
        });
    }

    @Override
    public void onAppsUpdated(final List<AppInfo> list) {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sorting and the swap both run on the main thread, so the adapter never sees apps
                // half-filled between clear and addAll.
                Collections.sort(list, order);
                apps.clear();
                apps.addAll(list);
                adapter.notifyDataSetChanged();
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
            // Ids are positions, so an app's id changes whenever the order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tasklist_item, parent, false);
                // Hidden once when a row is inflated; recycled rows come only from this adapter,
                // so the image stays hidden.
                convertView.findViewById(R.id.app_check_image).setVisibility(View.GONE);
            }
            AppInfo info = apps.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(info.icon);
            ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(info.appName);
            ((TextView) convertView.findViewById(R.id.tv_app_time)).setText(DateFormatter.formatDate("yyyy-MM-dd", info.installTime));
            ((TextView) convertView.findViewById(R.id.tv_memory)).setText(SizeFormatter.formatSize(info.totalSize));
            return convertView;
        }
    }
}
