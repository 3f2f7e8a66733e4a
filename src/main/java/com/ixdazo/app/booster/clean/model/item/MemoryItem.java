/*
 * A ScanItem for a running app. Its delete passes packageName to
 * ActivityManager.killBackgroundProcesses, so packageName must be set first. That call leaves
 * foreground processes running.
 */
package com.ixdazo.app.booster.clean.model.item;

import android.app.ActivityManager;
import android.content.Context;

/**
 * A running app and the memory its processes use; deleting it stops its background processes.
 */
public class MemoryItem extends ScanItem {
    private final Context context;

    public MemoryItem(Context context) {
        this.context = context;
    }

    @Override
    public void delete() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        manager.killBackgroundProcesses(packageName);
    }
}
