/*
 * Runs the cloud lookup stage of the junk scan as a lazily created singleton: register drains the
 * folders collected in ScanPathRegistry and reports start, an empty result and finish to the
 * listener, all on the calling thread.
 */
package com.ixdazo.app.booster.junk.engine.cloud;

import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.junk.engine.model.PackageScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud stage of the junk scan: asks about the folders in ScanPathRegistry. No cloud server is
 * set up, so a query ends at once with no result.
 */
public class ScanCallbacks {
    private static final String TAG = "ScanCallbacks";

    private static ScanCallbacks instance;

    public interface ScanListener {
        void onStart();

        /** The packages asked about and what the cloud knows of the folders. */
        void onResult(List<String> packages, List<PackageScanResult> results);

        void onFinished();

        void onProgress(int progress);
    }

    public static synchronized ScanCallbacks getInstance() {
        if (instance == null) {
            instance = new ScanCallbacks();
        }
        return instance;
    }

    /**
     * Runs one query for the registered folders; the listener hears its start, its (empty) result
     * and its end before this returns.
     */
    public void register(ScanListener listener) {
        // Draining here empties the registry, so folders gathered before this call are not offered
        // to any later query.
        List<String[]> paths = ScanPathRegistry.getInstance().takePaths();
        if (DebugConfig.DEBUG) Log.d(TAG, "no cloud server, " + paths.size() + " folders unknown");
        listener.onStart();
        // Fresh empty lists each time, so a listener may keep or change them.
        listener.onResult(new ArrayList<String>(), new ArrayList<PackageScanResult>());
        listener.onFinished();
    }
}
