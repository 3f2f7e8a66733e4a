/*
 * Base for scans over the handler's storage roots. Subclasses fill totalSize in scanPaths and name
 * their result type, and onProgress reports that size once scanning returns.
 */
package com.ixdazo.app.booster.scan;

import android.content.Context;

import com.ixdazo.app.booster.clean.model.ScanResult;

/**
 * Baseclass for scanning task which uses SDCard
 */
public abstract class SdCardScanner extends ProgressTask {

    protected long totalSize = 0;

    protected final String[] sdCardPaths;

    public SdCardScanner(final Context context, final CleanHandler handler) {
        super(context, handler);
        sdCardPaths = handler.getPaths();

        // Construction fails with IllegalArgumentException when the handler gives no roots, so
        // subclasses can loop over sdCardPaths without a null check.
        if (sdCardPaths == null || sdCardPaths.length == 0) {
            throw new IllegalArgumentException("\u6ca1SD\u5361\uff0c\u4e0d\u626b\u4e86");
        }
    }

    @Override
    public void onProgress(int progress) {
        scanPaths(progress);
        handler.reportSize(getScanType(), totalSize);
    }

    protected abstract ScanResult getScanType();

    protected abstract void scanPaths(int progress);
}
