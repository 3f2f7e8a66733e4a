/*
 * Single callback the lock screen runs when an info item is tapped.
 */
package com.ixdazo.app.booster.lockscreen;

/**
 * Called when an info item of the lock screen is tapped (see BatteryInfoItem.onClick).
 */
public interface LockScreenCallback {
    void onClick();
}
