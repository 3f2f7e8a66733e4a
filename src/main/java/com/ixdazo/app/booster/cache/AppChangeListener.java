/*
 * Callbacks that AppManager invokes, under its app-map lock, when a package is replaced or
 * removed.
 */
package com.ixdazo.app.booster.cache;

public interface AppChangeListener {

    void onPackageUpdated(String packageName);

    void onPackageRemoved(String packageName);
}
