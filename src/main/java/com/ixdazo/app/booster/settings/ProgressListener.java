/*
 * Single-method callback that receives progress as one int value.
 */
package com.ixdazo.app.booster.settings;

public interface ProgressListener {
    void onProgress(int progress);
}
