package com.ixdazo.app.booster.config;

/**
 * Intent actions the app sends to its own components.
 */
public class CommonActions {
    /**
     * Action of the intent PackageChangeReceiver hands to CommonIntentService or CommonJobService;
     * the package broadcast travels in its "extra.intent" extra.
     */
    public static final String INTENT_ACTION = AppConstants.PACKAGE_NAME + ".action.PACKAGE_CHANGED";
}
