package com.ixdazo.app.booster.scan;

import java.util.ArrayList;

/**
 * Holds a scan root, a depth limit and item bounds. Defaults are maxItems 30 and minItems 15, and
 * the single-path constructor uses depth 1.
 */
public class ScanOptions {
    protected String path;
    protected int maxDepth;
    protected boolean fullTopLevel = false;
    protected ArrayList<String> paths = new ArrayList<String>();

    protected int maxItems = 30;
    protected int minItems = 15;

    private ScanOptions() {

    }

    public ScanOptions(String path) {
        this.path = path;
        maxDepth = 1;
    }

    public ScanOptions(String path, int maxDepth) {
        this.path = path;
        this.maxDepth = maxDepth;
    }

    public ScanOptions(String path, int maxDepth, int maxItems, int minItems) {
        this.path = path;
        this.maxDepth = maxDepth;
        this.maxItems = maxItems;
        this.minItems = minItems;
    }

    public void addPath(String path) {
        paths.add(path);
    }

    /**
     * The copy starts with an empty paths list and without fullTopLevel.
     */
    public ScanOptions copy() {
        ScanOptions options = new ScanOptions();
        options.path = path;
        options.maxDepth = maxDepth;
        options.maxItems = maxItems;
        options.minItems = minItems;
        return options;
    }

    public void setFullTopLevel(boolean fullTopLevel) {
        this.fullTopLevel = fullTopLevel;
    }
}
