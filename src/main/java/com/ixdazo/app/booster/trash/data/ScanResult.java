package com.ixdazo.app.booster.trash.data;

import java.util.List;

public class ScanResult {
    public List<TrashApp> items;
    public List<CacheFile> files;

    public ScanResult(List<TrashApp> items, List<CacheFile> files) {
        this.items = items;
        this.files = files;
    }

    public ScanResult() {
    }
}
