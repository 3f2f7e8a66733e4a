/*
 * onCreate does all the setup in a fixed order: the static instance first, then the stored
 * settings, the config, the junk database, the ad SDK and the package monitor. The network and
 * package receivers are registered last, at run time. They are registered on the Application, so
 * they stay for the life of the process and are never unregistered here.
 */
package com.ixdazo.app.booster;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ixdazo.app.booster.receiver.NetWorkChangReceiver;
import com.ixdazo.app.booster.receiver.PackageChangeReceiver;
import com.ixdazo.app.booster.receiver.PackageReceiver;
import com.ixdazo.app.booster.receiver.PkgRetainedMonitorReceiver;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.sphelper.ProviderSpHelper;
import com.ixdazo.app.booster.trash.data.TrashDbInstaller;
import com.nx.sdk.coinad.CoinAD;

/**
 * The app's Application: the app-wide Context, and the one place where the shared settings are
 * set up.
 */
public class BoostApplication extends Application {
    private static BoostApplication sInstance;

    /** Set once the splash has handed on to the main screen; MainActivity.finish() clears it. */
    public static boolean sReady;

    public static BoostApplication getInstance() {
        // Null until onCreate has run; after that it holds the Application itself, which lives as
        // long as the process.
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any init call, so code reached from those calls can already use
        // getInstance().
        sInstance = this;
        ProviderSpHelper.init(this);
        // Sets the context that AppConfig.requireInstance() callers rely on.
        AppConfig.initialize(this);
        // The junk scans read the rule database it installs.
        TrashDbInstaller.installDatabase();
        CoinAD.init(this);
        PkgRetainedMonitorReceiver.init(this);
        // One instance for the process: its connect counter skips the state delivered on
        // registering. Connectivity broadcasts reach only receivers registered at run time.
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        netFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(new NetWorkChangReceiver(), netFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O, package broadcasts no longer reach the manifest's receivers.
            IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: data URI, and a filter without this scheme would
            // not match them.
            pkgFilter.addDataScheme("package");
            registerReceiver(new PackageReceiver(), pkgFilter);
            // The copy keeps both actions and the package scheme, so PackageChangeReceiver also
            // hears replacements while PackageReceiver hears only adds and removes.
            IntentFilter changeFilter = new IntentFilter(pkgFilter);
            changeFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            registerReceiver(new PackageChangeReceiver(), changeFilter);
        }
    }
}
