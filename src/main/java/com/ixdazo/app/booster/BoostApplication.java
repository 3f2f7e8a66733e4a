package com.ixdazo.app.booster;

import android.app.Application;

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
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ProviderSpHelper.init(this);
        // Sets the context that AppConfig.requireInstance() callers rely on.
        AppConfig.initialize(this);
        // The junk scans read the rule database it installs.
        TrashDbInstaller.installDatabase();
        CoinAD.init(this);
    }
}
