/*
 * Fixed build settings: the package name, copied from AppConstants, and the mode the junk scan
 * uses to run its tasks.
 */
package com.ixdazo.app.booster.config;

/**
 * Build-time settings the scanners read.
 */
public class AppConfig {
    public static final String PACKAGE_NAME = AppConstants.PACKAGE_NAME;

    /**
     * How the junk scan runs its tasks: 0 starts a thread per task, 1 runs them on two serial
     * threads.
     */
    public static final int executionMode = 0;
}
