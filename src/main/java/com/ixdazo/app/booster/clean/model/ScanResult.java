/*
 * Lists the kinds of items a scan can report, one constant per kind, with no data or behavior
 * attached.
 */
package com.ixdazo.app.booster.clean.model;

/**
 * The kind of a scan result: what a scanner looked for and the summary files it under.
 */
public enum ScanResult {
    APK_FILE,
    APP_CACHE,
    APP_MEM,
    UNINSTALLED_APP,
    APP_TRASH_FILE,
    IMAGE_FILE,
    VIDEO_FILE,
    LARGE_FILE,
    LOG_FILE,
    TEMP_FILE
}
