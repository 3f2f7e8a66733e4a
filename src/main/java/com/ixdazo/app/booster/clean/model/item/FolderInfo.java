/*
 * getSize returns totalSize instead of the inherited size field, so totals built with getSize use
 * whatever was stored in totalSize.
 */
package com.ixdazo.app.booster.clean.model.item;

import java.util.List;

/**
 * A media folder (bucket) and its images. Its size is the sum of its files.
 */
public class FolderInfo extends ScanItem {
    public String bucketId;
    public String name;
    public List<FileInfo> files;
    public long totalSize;

    @Override
    public long getSize() {
        return totalSize;
    }
}
