package com.ixdazo.app.booster.scan;

import java.util.ArrayList;

/**
 * Holds a scan root, a mode and item bounds. Defaults are maxItems 30 and minItems 15, and the
 * single-path constructor uses mode 1.
 */
public class ScanOptions {
    protected String path;
    protected int mode;
    protected boolean cancelled = false;
    protected ArrayList<String> paths = new ArrayList<String>();

    protected int maxItems = 30;
    protected int minItems = 15;

    private ScanOptions() {

    }

    public ScanOptions(String path) {
        this.path = path;
        mode = 1;
    }

    public ScanOptions(String path, int mode) {
        this.path = path;
        this.mode = mode;
    }

    public ScanOptions(String path, int mode, int maxItems, int minItems) {
        this.path = path;
        this.mode = mode;
        this.maxItems = maxItems;
        this.minItems = minItems;
    }

    public void addPath(String path) {
        paths.add(path);
    }

    /**
     * The copy starts with an empty paths list and is not cancelled.
     */
    public ScanOptions copy() {
        ScanOptions options = new ScanOptions();
        options.path = path;
        options.mode = mode;
        options.maxItems = maxItems;
        options.minItems = minItems;
        return options;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
