/*
 * Lazily created singleton that gathers folders for the cloud query from many callers, guarding
 * its list with the object's lock; ScanCallbacks drains it with takePaths.
 */
package com.ixdazo.app.booster.junk.engine.cloud;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the folders no local rule covered, as path segments, for the next cloud query.
 */
public class ScanPathRegistry {
    private static ScanPathRegistry instance;

    private final List<String[]> paths = new ArrayList<>();

    public static synchronized ScanPathRegistry getInstance() {
        if (instance == null) {
            instance = new ScanPathRegistry();
        }
        return instance;
    }

    /**
     * A folder under Android/data: the package folder and the folder below it.
     */
    public synchronized void addPath(String packageDir, String subDir) {
        // Two-element entries mark Android/data folders; the three-level form always makes three
        // elements, so the array length tells the two kinds apart.
        paths.add(new String[]{packageDir, subDir});
    }

    /**
     * Any other folder: up to three levels, missing ones null.
     */
    public synchronized void addPath(String first, String second, String third) {
        paths.add(new String[]{first, second, third});
    }

    /**
     * The folders collected so far; the registry is empty afterwards.
     */
    synchronized List<String[]> takePaths() {
        // A copy, so the caller can walk it while other threads keep adding.
        List<String[]> taken = new ArrayList<>(paths);
        paths.clear();
        return taken;
    }
}
