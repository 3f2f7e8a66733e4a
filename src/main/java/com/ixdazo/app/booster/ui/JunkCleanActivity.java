/*
 * Runs a junk scan through CleanManager, then shows what it found by group in an expandable list,
 * with a button that cleans the checked items. While files are found, the scan listener updates
 * the size and progress text. On its onCancel signal it builds the groups and the adapter on the
 * UI thread. From then on the adapter calls onSelectionChanged to keep the button's size current.
 * Cleaning hands the checked items to the same handler, stores the size and time in AppConfig,
 * broadcasts the clean and swaps the list for the result view.
 */
package com.ixdazo.app.booster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdazo.app.booster.adapter.TrashExpandableAdapter;
import com.ixdazo.app.booster.clean.item.AdGroup;
import com.ixdazo.app.booster.clean.item.CacheTrashGroup;
import com.ixdazo.app.booster.clean.item.MemoryTrashGroup;
import com.ixdazo.app.booster.clean.item.SystemCacheGroup;
import com.ixdazo.app.booster.clean.item.TrashGroup;
import com.ixdazo.app.booster.clean.item.UninstalledAppGroup;
import com.ixdazo.app.booster.clean.item.UselessApkGroup;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.DetailedTrashItem;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.model.GroupInfo;
import com.ixdazo.app.booster.scan.CleanManager;
import com.ixdazo.app.booster.scan.ScanListener;
import com.ixdazo.app.booster.scan.TrashCleanHandler;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The junk clean screen: scans, lists what it found by group, cleans the checked items and ends
 * on the result page (type 5). show_animation_extra false skips the scan animation, as the home
 * page has just played its own.
 */
public class JunkCleanActivity extends BaseActivity implements TrashExpandableAdapter.SelectionListener {
    private static final String TAG = "JunkCleanActivity";

    /**
     * Created in onCreate; the handler that scanned also cleans, so its summary holds the items
     * shown.
     */
    private TrashCleanHandler handler;
    /**
     * Null until the scan ends, which is why the lifecycle methods check it before use.
     */
    private TrashExpandableAdapter adapter;
    private LottieAnimationView scanningAnimation;
    private TextView scanSize;
    private TextView scanProgress;
    private TextView cleanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        findViewById(R.id.main_title_left_button).setOnClickListener(this);
        scanningAnimation = findViewById(R.id.scanning_lottie);
        scanSize = findViewById(R.id.scan_size);
        scanProgress = findViewById(R.id.scan_progress);
        cleanButton = findViewById(R.id.clean_btn);
        cleanButton.setOnClickListener(this);
        loadRewardAd(this, "clean_result");

        // Defaults to true, so only a caller that passes false skips the animation.
        if (getIntent().getBooleanExtra("show_animation_extra", true)) {
            scanningAnimation.playAnimation();
        } else {
            scanningAnimation.setVisibility(View.GONE);
        }
        // Adding this screen as listener starts the scan.
        handler = (TrashCleanHandler) CleanManager.getInstance().createHandler(scanListener, false, false);
    }

    private final ScanListener scanListener = new ScanListener() {
        @Override
        public void reportSize(ScanResult type, long size) {
        }

        @Override
        public void reportFile(final String name, final int progress, final long total) {
            // Views are updated through runOnUiThread, so this works whichever thread reports.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // total is the bytes found so far; progress is a percentage, shown with the
                    // current file name, or with nothing when the name is null.
                    scanSize.setText(SizeFormatter.formatSize(total));
                    scanProgress.setText(progress + "% " + (name == null ? "" : name));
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
         * The handler reports the end of the scan, once every total is in, through onCancel.
         */
        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The scan can end after the user has left; the list is then not built.
                    if (!JunkCleanActivity.this.isFinishing()) {
                        showJunkList();
                    }
                }
            });
        }
    };

    private void showJunkList() {
        Map<ScanResult, List<ScanItem>> items = handler.getSummary().getItems();
        // Items start checked as the scanners recommend them.
        for (List<ScanItem> list : items.values()) {
            for (ScanItem item : list) {
                // Example: an item with selected false that is a DetailedTrashItem with enabled
                // true still starts checked.
                item.checked = item.selected || (item instanceof DetailedTrashItem && ((DetailedTrashItem) item).enabled);
            }
        }
        List<TrashGroup> groups = new ArrayList<>();
        // The ad group always comes first and loads no items. The other groups are kept only when
        // loadItems found something, so empty categories never show.
        groups.add(new AdGroup());
        for (TrashGroup group : new TrashGroup[]{new SystemCacheGroup(), new CacheTrashGroup(),
                new UninstalledAppGroup(), new UselessApkGroup(), new MemoryTrashGroup()}) {
            group.loadItems(items);
            if (!group.getChildren().isEmpty()) {
                groups.add(group);
            }
        }
        // One GroupInfo and one childSelected array per kept group, in the same order, since the
        // adapter indexes them together. Each group is marked completed with its size, as the scan
        // is already over.
        List<GroupInfo> groupStates = new ArrayList<>();
        boolean[][] childSelected = new boolean[groups.size()][];
        for (int i = 0; i < groups.size(); i++) {
            GroupInfo info = new GroupInfo();
            info.setCompleted(true);
            info.setSize(groups.get(i).getSize());
            groupStates.add(info);
            childSelected[i] = new boolean[groups.get(i).getChildren().size()];
        }
        if (DebugConfig.enabled)
            Log.d(TAG, "junk groups:" + groups.size() + ", total:" + handler.getSummary().getTotal());

        adapter = new TrashExpandableAdapter(this, groups, groupStates, new HashMap<Integer, Boolean>(), true, new ArrayList<Long>(), childSelected);
        adapter.setSelectionListener(this);
        ExpandableListView list = findViewById(R.id.junk_list);
        list.setAdapter(adapter);
        // Every group starts expanded.
        for (int i = 0; i < groups.size(); i++) {
            list.expandGroup(i);
        }
        scanningAnimation.cancelAnimation();
        scanningAnimation.setVisibility(View.GONE);
        scanSize.setText(SizeFormatter.formatSize(handler.getSummary().getTotal()));
        scanProgress.setText("");
        list.setVisibility(View.VISIBLE);
        cleanButton.setVisibility(View.VISIBLE);
        // Gives the button its first label from the initial checks.
        onSelectionChanged();
    }

    @Override
    public void onSelectionChanged() {
        // The adapter calls this whenever a check changes, so the button always shows the size a
        // tap would clean.
        cleanButton.setText(getString(R.string.clean) + " " + SizeFormatter.formatSize(adapter.getTotalSize()));
    }

    /**
     * Cleans the checked items; with nothing checked the tap does nothing.
     */
    private void cleanJunk() {
        List<ScanItem> items = adapter.getAllItems();
        if (items.isEmpty()) {
            return;
        }
        // Read before the clean, then stored in AppConfig as a formatted string along with the
        // time.
        long size = adapter.getTotalSize();
        handler.clean(null, items);
        AppConfig.getInstance(this).setCleanedTrashSize(SizeFormatter.format(size));
        AppConfig.getInstance(this).setLastCleanedTime(System.currentTimeMillis());
        // Tells any receiver of this action that a clean has just happened.
        sendBroadcast(new Intent("master.app.boostmaster.clean"));

        findViewById(R.id.scanning_layout).setVisibility(View.GONE);
        findViewById(R.id.junk_list).setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        View finishLayout = findViewById(R.id.junk_finish_layout);
        finishLayout.setVisibility(View.VISIBLE);
        // 5 is this screen's result page type, the same number the back broadcast carries.
        showCollectCoin(this, finishLayout, "", true, 5);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_title_left_button) {
            onBackPressed();
        } else if (id == R.id.clean_btn) {
            cleanJunk();
        }
    }

    @Override
    public void onBackPressed() {
        // An ad that takes the back press keeps the screen open.
        if (cpuAd != null && cpuAd.onBackPressed()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(getPackageName() + "BACK_ACTION");
        // Carries 5, this screen's page type, so the receiver knows which function ran.
        intent.putExtra("type_extra", 5);
        sendBroadcast(intent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only once the scan has ended; before that there is no ad to resume,
        // pause or destroy.
        if (adapter != null) {
            adapter.resumeAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroyAd();
        }
    }
}
