package com.ixdazo.app.booster.scan;

import android.content.Context;
import android.os.Build;

import com.ixdazo.app.booster.clean.model.CleanSummary;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the image, video and large-file scans.
 */
public class MediaCleanHandler extends CleanHandler {
    private List<ScanListener> listeners = new ArrayList<>();
    private List<ProgressTask> tasks = new ArrayList<>();
    private int taskCount;
    private CleanSummary summary;
    private Context appContext;

    public MediaCleanHandler(Context context, ScanResult[] types) {
        super(context, types);
        appContext = context;
    }

    @Override
    protected int getTotal() {
        return taskCount;
    }

    @Override
    protected void addListener(ScanListener listener) {
        // Adding a listener again is ignored and starts no new scan. A new listener joins a scan
        // that is still running; otherwise it creates tasks and starts them.
        cancelled = false;
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() > 1) {
            return;
        }
        startTasks();

    }

    @Override
    public CleanSummary getSummary() {
        if (summary == null) {
            summary = new CleanSummary();
        }
        return summary;
    }

    @Override
    protected List<ScanListener> getListeners() {
        return listeners;
    }

    private void startTasks() {
        // Clears the counters and findings of any earlier run before its tasks are replaced.
        finishAll();
        summary = null;
        createTasks();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // All tasks start one after another inside a single executor job.
                for (ProgressTask task : tasks) {
                    task.onProgress(0);
                }
            }
        });
    }

    private void createTasks() {
        tasks = new ArrayList<>();
        for (ScanResult type : types) {
            if (type == ScanResult.IMAGE_FILE) {
                ImageScanner scanner = new ImageScanner(appContext, this);
                tasks.add(scanner);
            } else if (type == ScanResult.VIDEO_FILE) {
                VideoCleanTask vt = new VideoCleanTask(appContext, this);
                tasks.add(vt);
            } else if (type == ScanResult.LARGE_FILE) {
                // Large files are scanned only on API 11 and above, so taskCount can be smaller
                // than types.length.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    LargeFileScanner largeTask = new LargeFileScanner(appContext, this);
                    tasks.add(largeTask);
                }
            }
        }

        // This is the number of reportSize calls needed before completeAll fires.
        taskCount = tasks.size();
    }
}
