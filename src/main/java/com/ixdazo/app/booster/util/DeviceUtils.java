/*
 * Answers yes-or-no questions about the ROM and API level by reading Build fields or asking
 * RomUtils. The vendor checks decide which per-vendor overlay-permission class applies, and the
 * API-level checks control the top-task and swipe behaviour. Every method is static and reads only
 * Build constants, so a result cannot change while the process runs.
 */
package com.ixdazo.app.booster.util;

import android.os.Build;

/**
 * Device checks. The five vendor ROMs each have their own overlay-permission screen
 * (MiuiPermission ... OppoPermission): MIUI, Meizu Flyme, Huawei EMUI, 360 (Qiku)
 * and Oppo ColorOS.
 */
public class DeviceUtils {

    /** MIUI */
    public static boolean isMiuiRom() {
        return RomUtils.isMiui();
    }

    /** Meizu Flyme */
    public static boolean isMeizuRom() {
        // This ROM is recognised from the display build string rather than the manufacturer, and
        // the text is lowercased so the match ignores case.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /** Huawei EMUI */
    public static boolean isHuaweiRom() {
        return manufacturerContains("huawei");
    }

    /** 360 (Qiku) */
    public static boolean isQikuRom() {
        // Either token anywhere in the lowercased manufacturer counts, so any manufacturer string
        // that contains "360" also matches.
        return manufacturerContains("qiku") || manufacturerContains("360");
    }

    /** Oppo ColorOS */
    public static boolean isOppoRom() {
        return manufacturerContains("oppo");
    }

    /**
     * From API 21 getRunningTasks reports only the caller's own tasks, so the app looks like the
     * top task whenever it has a task at all: the result then says nothing.
     */
    public static boolean shouldIgnoreTopCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * From Android 10 gesture navigation can take a horizontal swipe from the screen edge as
     * "back", so the lock screen also accepts an upward swipe there.
     */
    public static boolean isSwipeUpEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Same as isSwipeUpEnabled. */
    public static boolean isDeviceLimited() {
        return isSwipeUpEnabled();
    }

    private static boolean manufacturerContains(String name) {
        // Does a substring match on the lowercased manufacturer, and a null manufacturer gives
        // false instead of throwing. For example, "HUAWEI" becomes "huawei" and matches.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(name);
    }
}
