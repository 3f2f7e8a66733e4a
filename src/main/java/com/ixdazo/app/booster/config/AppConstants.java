package com.ixdazo.app.booster.config;

/**
 * Constants shared across the app.
 */
public class AppConstants {
    /** The app's package name (the manifest's package); action names are built under it. */
    public static final String PACKAGE_NAME = "com.nxtools.app.cn3.booster";
}
