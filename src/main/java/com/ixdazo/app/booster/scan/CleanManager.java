/*
 * Process-wide factory that builds a scan handler for media or trash cleaning, registers the
 * caller's listener and returns the handler. Registering that first listener is what starts the
 * new handler's scan. The most recent handler of each kind is kept in a field.
 */
package com.ixdazo.app.booster.scan;

import android.Manifest;
import android.content.Context;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.util.PermissionUtils;

public class CleanManager {
    private Context context;
    private CleanHandler cleanHandler;
    private CleanHandler mediaHandler;

    private ScanResult[] fullCleanTypes = {
            ScanResult.APK_FILE,
            ScanResult.APP_CACHE,
            ScanResult.APP_MEM,
            ScanResult.UNINSTALLED_APP,
            ScanResult.APP_TRASH_FILE,
    };

    private ScanResult[] cacheTypes = {
            ScanResult.APP_CACHE,
            ScanResult.APP_MEM,
    };

    private ScanResult[] mediaTypes = {
            ScanResult.IMAGE_FILE,
            ScanResult.VIDEO_FILE,
            ScanResult.LARGE_FILE,
    };

    private static volatile CleanManager instance;

    /**
     * Only the application context is kept, so the singleton holds no shorter-lived context.
     */
    private CleanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CleanManager getInstance() {
        // Every call takes the class lock, so two first calls cannot create two instances.
        synchronized (CleanManager.class) {
            if (instance == null) {
                instance = new CleanManager(BoostApplication.getInstance());
            }
        }
        return instance;
    }

    public CleanHandler createHandler(ScanListener listener, boolean isMedia, boolean deepClean) {
        CleanHandler handler;
        if (isMedia) {
            handler = new MediaCleanHandler(context, mediaTypes);
            mediaHandler = handler;
        } else {
            // Without write access to external storage, the trash scan is limited to the app cache
            // and app memory types.
            if(PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                handler = new TrashCleanHandler(context, fullCleanTypes, deepClean);
            }
            else
            {
                handler = new TrashCleanHandler(context, cacheTypes, deepClean);
            }
            cleanHandler = handler;
            // The last scan time is recorded when a trash handler is created, before its scan has
            // started.
            com.ixdazo.app.booster.clean.TrashPrefs.setLastScanTime(
                    BoostApplication.getInstance(), System.currentTimeMillis());
        }

        handler.addListener(listener);
        return handler;
    }
}
