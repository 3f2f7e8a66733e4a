/*
 * Static ROM detection. vivo is matched exactly against the manufacturer, and MIUI is found from a
 * system property read through reflection.
 */
package com.ixdazo.app.booster.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells vendor ROMs apart, for their own permission screens.
 */
public class RomUtils {

    public static boolean isVivo() {
        // Called on the literal so that a null manufacturer gives false, and case is ignored.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** MIUI sets ro.miui.ui.version.name, whatever the maker of the phone. */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /** android.os.SystemProperties is hidden, so it is called by reflection; "" when unset. */
    private static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            // Any reflection failure gives "", which isMiui reads as not MIUI.
            return "";
        }
    }
}
