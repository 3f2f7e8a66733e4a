/*
 * Shared flow for screens that stop running apps; subclasses give only the page type, title,
 * last-run time and how to store the result. onCreate either jumps to the result within the
 * five-minute window or starts an APP_MEM scan. The listener's onCancel then fills the
 * MemoryTrashGroup on the UI thread and shows the list, or boosts at once when nothing is running.
 * Row taps toggle items in that group, the only state the list and size label read. boost stops
 * the selected items, calls saveResult and shows the result page.
 */
package com.ixdazo.app.booster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdazo.app.booster.clean.item.MemoryTrashGroup;
import com.ixdazo.app.booster.clean.item.TrashItem;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.scan.ScanListener;
import com.ixdazo.app.booster.scan.TrashCleanHandler;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.nxtools.app.cn3.booster.R;

import java.util.List;

/**
 * The memory boost, CPU cooler and battery saver screens: the running apps the engine finds (the
 * task killer whitelist left out) are listed with their memory, the checked ones are stopped, and
 * the screen ends on its result page. Within five minutes of its last run a screen goes straight to
 * the result, as the scanner itself skips what it cleaned in that window.
 */
public abstract class RunningAppsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "RunningAppsActivity";

    /**
     * Holds the running apps and their checks; the adapter, the size label and boost all read it.
     */
    private final MemoryTrashGroup group = new MemoryTrashGroup();
    /**
     * Null when onCreate takes the five-minute shortcut, as no scan runs then.
     */
    private TrashCleanHandler handler;
    /**
     * Set only once the list is shown.
     */
    private BaseAdapter adapter;

    /** The result page type: 6 boost, 7 cool, 8 battery. */
    protected abstract int getPageType();

    /**
     * String resource used both as the screen title and as the boost button's text.
     */
    protected abstract int getTitleId();

    /** When this screen last ran, as the main screen reads it. */
    protected abstract long getLastTime();

    /** Stores the figures the result page reads and the time of this run. */
    protected abstract void saveResult(int apps, long bytes);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        ((TextView) findViewById(R.id.main_title_text)).setText(getTitleId());
        findViewById(R.id.main_title_left_button).setOnClickListener(this);
        findViewById(R.id.btn_boost).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_boost)).setText(getTitleId());
        loadRewardAd(this, "boost_result");

        // 5 * 60 * 1000 = 300000 ms, the same window the scanner keeps the cleaned apps out for.
        if (System.currentTimeMillis() - getLastTime() < 5 * 60 * 1000) {
            showFinishLayout("optimized", false);
            return;
        }
        // Only APP_MEM is scanned, so the summary holds just running apps.
        handler = new TrashCleanHandler(getApplicationContext(), new ScanResult[]{ScanResult.APP_MEM}, false);
        // Adding the listener starts the scan.
        handler.addListener(scanListener);
    }

    private final ScanListener scanListener = new ScanListener() {
        @Override
        public void reportSize(ScanResult type, long size) {
        }

        @Override
        public void reportFile(final String name, final int progress, long total) {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ProgressBar) findViewById(R.id.scanning_progress_bar)).setProgress(progress);
                    if (name != null) {
                        ((TextView) findViewById(R.id.scanning_data)).setText(name);
                    }
                }
            });
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete() {
        }

        /**
         * The handler's signal that every total is in.
         */
        @Override
        public void onCancel() {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is not shown when the screen is closing.
                    if (!isFinishing()) {
                        showApps();
                    }
                }
            });
        }
    };

    private void showApps() {
        group.loadItems(handler.getSummary().getItems());
        // All apps start checked.
        group.setSelected(true, false);
        if (DebugConfig.enabled)
            Log.d(TAG, "running apps:" + group.getChildren().size());
        findViewById(R.id.lottie_layout).setVisibility(View.GONE);
        // Nothing running: the result page says the phone is already at its best.
        if (group.getChildren().isEmpty()) {
            boost();
            return;
        }
        findViewById(R.id.result_page).setVisibility(View.VISIBLE);
        ListView listView = findViewById(R.id.lv_tasklist);
        adapter = new AppsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        showSelectedSize();
    }

    /**
     * Shows the total memory of the checked apps; it is redrawn when the list first shows and
     * after each toggle.
     */
    private void showSelectedSize() {
        ((TextView) findViewById(R.id.mr_used_percent)).setText(SizeFormatter.formatSize(group.getSelectedSize()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the group's child index, since the adapter lists the children in order.
        TrashItem item = group.getChildren().get(position);
        // Flips the check; redrawing the rows and the size label right after keeps both in step.
        item.setSelected(!item.isChecked(), true);
        adapter.notifyDataSetChanged();
        showSelectedSize();
    }

    /**
     * Stops the checked apps through the engine, which also keeps them out of the next scans for
     * five minutes.
     */
    private void boost() {
        // Empty when nothing is running or every app was unchecked; the engine is called only when
        // there is something to stop.
        List<ScanItem> selected = group.getSelectedFiles();
        if (!selected.isEmpty()) {
            handler.clean(null, selected);
        }
        // Saved in both cases, so the last time moves on and a reopen within five minutes skips
        // the scan.
        saveResult(selected.size(), group.getSelectedSize());
        findViewById(R.id.result_page).setVisibility(View.GONE);
        // An empty run shows the "optimized" result; otherwise the result page shows with an empty
        // page name.
        showFinishLayout(selected.isEmpty() ? "optimized" : "", true);
    }

    private void showFinishLayout(String successPage, boolean immediate) {
        View root = findViewById(R.id.mem_boost_finish_layout);
        root.setVisibility(View.VISIBLE);
        showCollectCoin(this, root, successPage, immediate, getPageType());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_title_left_button) {
            onBackPressed();
        } else if (id == R.id.btn_boost) {
            boost();
        }
    }

    @Override
    public void onBackPressed() {
        if (cpuAd != null && cpuAd.onBackPressed()) {
            return;
        }
        // Tells the main screen which function just ran, as the other screens do.
        Intent intent = new Intent();
        intent.setAction(getPackageName() + "BACK_ACTION");
        // The subclass's page type: 6, 7 or 8.
        intent.putExtra("type_extra", getPageType());
        sendBroadcast(intent);

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, by back or otherwise, uses this slide-out animation.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    /**
     * One row per running app: icon, name, memory and its check mark.
     */
    private class AppsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return group.getChildren().size();
        }

        @Override
        public Object getItem(int position) {
            return group.getChildren().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row passed back by the list is reused; every field below is reset, so a reused row
            // shows nothing of its old app.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tasklist_item, parent, false);
            }
            TrashItem item = group.getChildren().get(position);
            ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(item.getIcon());
            ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.tv_memory)).setText(SizeFormatter.formatSize(item.getSize()));
            ((ImageView) convertView.findViewById(R.id.app_check_image)).setImageResource(item.isChecked()
                    ? R.drawable.ic_check_box_checked : R.drawable.ic_check_box_unchecked);
            return convertView;
        }
    }
}
