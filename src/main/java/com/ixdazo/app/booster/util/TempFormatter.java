/*
 * Both methods read the unit from AppConfig on every call, so a change in the settings shows at
 * the next format; formatTemp takes a difference in °C, and getTempUnit supplies the suffix that
 * matches it.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;

import com.ixdazo.app.booster.settings.AppConfig;

/**
 * Shows temperatures in the unit chosen in the settings, Celsius or Fahrenheit.
 */
public class TempFormatter {

    public static String getTempUnit(Context context) {
        return AppConfig.getInstance(context).isCelsius() ? "°C" : "°F";
    }

    /**
     * The value is a drop in temperature (how far the phone cooled down), given in °C; in
     * Fahrenheit a drop is only scaled, with no 32° offset. One decimal.
     */
    public static String formatTemp(Context context, float celsius) {
        // A 5 °C drop becomes 9 in Fahrenheit (5 × 9 / 5).
        float value = AppConfig.getInstance(context).isCelsius() ? celsius : celsius * 9f / 5f;
        // String.format uses the default locale, so on some devices the result has a comma, such
        // as "9,0".
        return String.format("%.1f", value);
    }
}
