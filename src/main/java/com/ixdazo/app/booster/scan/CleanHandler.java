/*
 * Collects progress and result reports from scan tasks and forwards them to the listeners a
 * subclass keeps, with a displayed percentage that never falls until reset. Subclasses also supply
 * the summary and the number of reportSize calls that make up a whole scan; when that many arrive,
 * completeAll notifies and drops every listener. finishAll clears the counters and the cancelled
 * flag, and once cancelled, progress and size reports are ignored.
 */
package com.ixdazo.app.booster.scan;

import android.content.Context;

import com.ixdazo.app.booster.clean.model.CleanSummary;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.util.FileSizeUtils;

import java.util.List;

public abstract class CleanHandler {

    private int progress = 0;
    private int shownProgress = 0;
    private int stalls = 0;
    private int limit;
    private int doneCount = 0;
    protected boolean cancelled = false;
    private String[] paths;
    protected ScanResult[] types;
    protected Context context;

    public CleanHandler(Context context, ScanResult[] types) {
        this.context = context;
        this.types = types;
    }

    /**
     * Storage paths are looked up on first use and cached for this handler's lifetime; reset does
     * not clear them.
     */
    protected String[] getPaths() {
        if (paths == null) {
            paths = FileSizeUtils.getStoragePaths(context);
        }
        return paths;
    }

    /**
     * Reports arriving after cancellation are dropped. Real progress is the sum of the deltas,
     * capped at 100, and consecutive zero-delta calls count as stalls.
     */
    protected void onProgress(int delta, String msg) {
        if (cancelled) {
            return;
        }

        progress += delta;
        if (progress > 100) {
            progress = 100;
        }
        if (delta==0) {
            stalls++;
        } else {
            stalls = 0;
        }

        // While real progress stalls, the shown progress creeps forward slowly
        if (shownProgress < 70) {
            limit = 1000;
        } else if (shownProgress < 85) {
            limit = 2000;
        }
        // Example: with shownProgress at 50 and no real gain, the 1001st zero-delta call in a row
        // bumps it to 51. Creeping stops at 92, and a later real gain lets it jump to the real
        // value. Once shownProgress reaches 85, the limit keeps its last value.
        if (stalls > limit && shownProgress < 92) {
            stalls = 0;
            shownProgress++;
        } else if (shownProgress < progress) {
            shownProgress = progress;
        }
        if (shownProgress > 100) {
            shownProgress = 100;
        }

        if (getListeners() != null) {
            for (ScanListener sl : getListeners()) {
                if (sl != null) {
                    sl.reportFile(msg, shownProgress, getSummary().getTotal());
                }
            }
        }
    }

    protected void reportProgress(int delta, String msg) {
        onProgress(delta, msg);
    }

    private void reset() {
        progress = 0;
        shownProgress = 0;
        stalls = 0;
        doneCount = 0;
        cancelled = false;
    }

    protected void finishAll() {
        if (getListeners() != null) {
            for (ScanListener sl : getListeners()) {
                if (sl != null) {
                    sl.onComplete();
                }
            }
        }
        reset();
    }

    protected void reportSize(ScanResult result, long size) {
        if (cancelled) {
            return;
        }

        // doneCount counts finished result types, and reaching getTotal() ends the scan for all
        // listeners. The check is only made while the listener list is non-null.
        doneCount++;

        if (getListeners() != null) {
            for (ScanListener sl : getListeners()) {
                if (sl != null) {
                    sl.reportSize(result, size);
                }
            }
            if (doneCount == getTotal()) {
                completeAll();
            }
        }
    }

    protected void completeAll() {
        if (getListeners() != null) {
            for (ScanListener sl : getListeners()) {
                if (sl != null) {
                    sl.onCancel();
                }
            }
            // Clearing the list means the next listener added is the first again, so it starts a
            // new scan instead of joining this one.
            getListeners().clear();
        }
    }

    protected void cancel() {
        cancelled = true;
        if (getListeners() != null) {
            for (ScanListener sl : getListeners()) {
                if (sl != null) {
                    sl.onStart();
                }
            }
            getListeners().clear();
        }
    }

    protected abstract int getTotal();

    protected abstract void addListener(ScanListener listener);

    public abstract CleanSummary getSummary();

    protected abstract List<ScanListener> getListeners();

}
