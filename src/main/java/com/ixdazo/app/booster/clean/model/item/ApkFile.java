/*
 * Scan result for an APK found on the storage. The constructor sets its type to APK_FILE, and
 * hasFlag tests bits of state. With state 5, both hasFlag(1) and hasFlag(4) are true.
 */
package com.ixdazo.app.booster.clean.model.item;

import com.ixdazo.app.booster.clean.model.ScanResult;

/**
 * An APK file on the storage. state holds flags: 1 when the APK cannot be read, 4 when its
 * package is installed.
 */
public class ApkFile extends ScanItem {
    public int state;
    public int category;
    public String summary;
    public long lastModified;
    public boolean installed;
    public boolean keep;

    public ApkFile() {
        type = ScanResult.APK_FILE;
    }

    public boolean hasFlag(int flag) {
        return (state & flag) != 0;
    }
}
