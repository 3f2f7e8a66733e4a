/*
 * Runs the trash scan. It builds one task per kind of junk that storage access allows, gives each
 * a share of the 100% progress, and starts them on background threads; results flow back through
 * the CleanHandler reporting methods. Cleaning adds the chosen items to the summary, records
 * cleaned running-app package names and deletes the items on a separate thread. stop cancels the
 * tasks and can also drop every listener. isScanning is true while any task still runs and the
 * handler is not cancelled.
 */
package com.ixdazo.app.booster.scan;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixdazo.app.booster.clean.model.CleanSummary;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.ixdazo.app.booster.clean.util.FileSizeUtils;
import com.ixdazo.app.booster.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrashCleanHandler extends CleanHandler {
    private List<ScanListener> listeners = new ArrayList<>();
    private List<ProgressTask> tasks;
    private CleanSummary summary;
    private boolean running = false;
    private int total;
    private HashMap<ProgressTask, Integer> taskCounts = new HashMap<>();
    private HashMap<ProgressTask, Integer> taskWeights = new HashMap<>();
    private boolean deepClean = false;

    public TrashCleanHandler(Context context, ScanResult[] types, boolean deepClean) {
        super(context, types);
        // Null or empty types are only logged, and construction still completes.
        if (types == null || types.length == 0) {
            Log.e("TrashQuickHandler", "TrashHandler parameter types is error!!!");
        }
        this.deepClean = deepClean;
    }

    @Override
    public CleanSummary getSummary() {
        if (summary == null) {
            summary = new CleanSummary();
        }
        return summary;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    protected List<ScanListener> getListeners() {
        return listeners;
    }

    private int createTasks() {
        // Without storage access, the leftover, trash and APK types are skipped, so they get no
        // task and no share of progress.
        boolean hasStorage = FileSizeUtils.hasStorageAccess(getPaths());
        tasks = new ArrayList<ProgressTask>();
        AbstractCleanTask leftoverTask = null;
        // results counts handled result types, not tasks. It becomes total, the number of
        // reportSize calls that ends the scan.
        int results = 0;
        for (ScanResult type : types) {
            if (type == ScanResult.APP_CACHE) {
                AppCacheScanner acs = new AppCacheScanner(context, this);
                tasks.add(acs);
                taskCounts.put(acs, 1);
                results++;
            } else if (type == ScanResult.APP_MEM) {
                RunningAppScanner ras = new RunningAppScanner(context, this);
                tasks.add(ras);
                taskCounts.put(ras, 1);
                results++;
            } else if (type == ScanResult.UNINSTALLED_APP
                    || type == ScanResult.APP_TRASH_FILE) {
                if (hasStorage) {
                    if (leftoverTask == null) {
                        if (deepClean) {
                            leftoverTask = new JunkScanner(context, this, 1);
                        } else {
                            leftoverTask = new LeftoverScanner(context, this);
                        }

                        tasks.add(leftoverTask);
                        taskCounts.put(leftoverTask, 1);
                    } else {
                        // Uninstalled-app leftovers and app trash share one task, whose count
                        // becomes 2 when both types are present, giving it two shares of progress.
                        taskCounts.put(leftoverTask, taskCounts.get(leftoverTask) + 1);
                    }
                    results++;
                }
            } else if (type == ScanResult.APK_FILE) {
                if (hasStorage) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ApkScanner apkScanner = new ApkScanner(context, this);
                        tasks.add(apkScanner);
                        taskCounts.put(apkScanner, 1);
                    } else {
                        FileScanner fs = new FileScanner(context, this, new ScanResult[]{ScanResult.APK_FILE});
                        tasks.add(fs);
                        taskCounts.put(fs, 1);
                    }
                    results++;
                }
            }
        }

        // Split the 100% progress among the tasks; the last one takes the remainder
        int avg = results == 0 ? 0 : 100 / results;
        int allotted = 0;
        int allotSize = tasks.size();
        for (int i = 0; i < allotSize; i++) {
            ProgressTask task = tasks.get(i);
            // Example: with the full type list and storage access, results is 5 and avg is 20. The
            // APK, cache and memory tasks get 20 each, and the shared leftover task, which is
            // last, gets 100 - 60 = 40. With three single tasks, the weights are 33, 33 and 34.
            if (i < (allotSize - 1)) {
                int weight = taskCounts.get(task) * avg;
                taskWeights.put(task, weight);
                allotted += weight;
            } else {
                taskWeights.put(task, 100 - allotted);
            }
        }

        return results;
    }

    /**
     * Adding a listener again is ignored. A new listener joins a scan that is still running, which
     * drops its listeners when it ends; otherwise it starts a full scan on a new thread.
     */
    @Override
    public void addListener(ScanListener listener) {
        cancelled = false;
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() > 1) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                runTasks();
            }
        }).start();
    }

    private void runTasks() {
        // finishAll resets the counters and the cancelled flag from a previous run and calls
        // onComplete on the listeners now registered, the new one included. When no type is
        // handled, the scan stops here with no further listener calls.
        finishAll();
        total = createTasks();
        if (total <= 0) {
            return;
        }

        int size = tasks.size();
        final List<ProgressTask> highTasks = new ArrayList<>();
        final List<ProgressTask> lowTasks = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            final ProgressTask task = tasks.get(i);
            // In execution mode 1, the tasks are split into two queues: AbstractCleanTask
            // subclasses and the running-app scanner in one, and the rest in the other. Each queue
            // runs its tasks one after another on its own thread.
            if (AppConfig.executionMode == 1) {
                if ((task instanceof AbstractCleanTask) || (task instanceof RunningAppScanner)) {
                    lowTasks.add(task);
                } else {
                    highTasks.add(task);
                }
                continue;
            }

            // Otherwise every task but the last gets its own thread, and the last runs on the
            // thread that addListener started.
            if (i < (size - 1)) {
                new Thread(new Runnable() {
                    public void run() {
                        // Each task is started with its share of progress from taskWeights.
                        task.onProgress(taskWeights.get(task));
                    }
                }).start();
            } else {
                task.onProgress(taskWeights.get(task));
            }
        }

        if (AppConfig.executionMode == 1) {
            new Thread(new Runnable() {
                public void run() {
                    for (ProgressTask task : highTasks) {
                        task.onProgress(taskWeights.get(task));
                    }
                }
            }).start();

            new Thread(new Runnable() {
                public void run() {
                    for (ProgressTask task : lowTasks) {
                        task.onProgress(taskWeights.get(task));
                    }
                }
            }).start();
        }
    }

    public void clean(final ScanFinishListener listener, final List<ScanItem> items) {
        // Cleaning is refused while any task still runs, and the listener's finish call comes
        // before any item is deleted.
        if (isScanning()) {
            return;
        }
        if (listener != null) {
            listener.finish();
        }
        running = true;
        List<String> cleanPackageNames = new ArrayList<>();
        // Each chosen item is added to the summary. Package names of running-app items are saved
        // together with the clean time, but only when there is at least one.
        for (ScanItem item : items) {
            summary.add(item);
            if (item.type == ScanResult.APP_MEM) {
                cleanPackageNames.add(item.packageName);
            }
        }
        if (!cleanPackageNames.isEmpty()) {
            com.ixdazo.app.booster.clean.TrashPrefs.setLastCleanTime(context, System.currentTimeMillis());
            com.ixdazo.app.booster.clean.TrashPrefs.setLastCleanedPackages(context, cleanPackageNames);
        }
        running = false;
        // Deletion runs on a thread named TrashClean, so clean returns before files are removed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteItems(listener, items);
            }
        }, "TrashClean").start();
    }

    private void deleteItems(ScanFinishListener listener, List<ScanItem> items) {
        boolean cleaned = false;
        for (ScanItem item : items) {
            if (item.type == ScanResult.APP_CACHE) {
                // App caches are cleared once for all apps
                if (!cleaned) {
                    AppCacheScanner.clearCaches(this.context);
                    cleaned = true;
                }
                continue;
            }
            item.delete();
        }
    }

    public void stop(boolean all) {
        if (!isScanning()) {
            return;
        }
        // Setting cancelled first makes onProgress and reportSize ignore reports that tasks send
        // while stopping. With all, cancel also notifies listeners through onStart and clears
        // them, so the next listener starts a new scan.
        cancelled = true;
        if (tasks != null) {
            for (ProgressTask task : tasks) {
                task.cancel();
            }
        }

        if (all) {
            cancel();
        }
    }

    public boolean isScanning() {
        // A cancelled handler reads as not scanning even if its tasks are still winding down.
        if (cancelled) {
            return false;
        }

        if (tasks != null) {
            for (ProgressTask task : tasks) {
                if (task.isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }

}
