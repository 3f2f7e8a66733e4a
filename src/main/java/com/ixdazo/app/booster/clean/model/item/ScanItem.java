/*
 * Base record for scan results, with public fields that the scanners fill directly. Subclasses
 * change getSize and delete: FolderInfo reports totalSize, DetailedTrashItem deletes only its
 * matched folders, and MemoryItem stops processes.
 */
package com.ixdazo.app.booster.clean.model.item;

import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.util.FileSizeUtils;

import java.io.File;

/**
 * One thing a scan found: a file or folder on the storage, or an app. The check state the screens
 * show is checked.
 */
public class ScanItem {
    public ScanResult type;
    public String packageName;
    public String label;
    public String path;
    public long size;
    public int fileCount;
    public boolean checked;
    public boolean selected;

    /**
     * The last part of path, or "" without a path.
     */
    public String getName() {
        return path == null ? "" : new File(path).getName();
    }

    public long getSize() {
        return size;
    }

    /**
     * Deletes the file or folder at path.
     */
    public void delete() {
        if (path != null) {
            // The deletion is recursive, so a folder is emptied before it is removed. A null path
            // makes delete do nothing.
            FileSizeUtils.deleteDirectory(new File(path));
        }
    }
}
