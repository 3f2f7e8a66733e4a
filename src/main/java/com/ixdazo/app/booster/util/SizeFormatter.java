/*
 * Every format overload goes through formatSizeValue, which takes its unit from unitIndex.
 * formatSizeUnit returns that same unit on its own, so a caller can show the number and the unit
 * apart. cleanLabel is an unrelated string helper.
 */
package com.ixdazo.app.booster.util;

import java.util.Locale;

/**
 * Formats byte counts in base 1024 as a number directly followed by B, KB, MB or GB, e.g. "900B"
 * or "12.5MB". The number always uses a '.' decimal, because callers split off the unit and parse
 * the rest as a float.
 */
public class SizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static String format(long size) {
        return formatSizeValue(size, true);
    }

    public static String format(long size, boolean withUnit) {
        return formatSizeValue(size, withUnit);
    }

    public static String formatSize(long size) {
        return formatSizeValue(size, true);
    }

    public static String formatSize(long size, boolean withUnit) {
        return formatSizeValue(size, withUnit);
    }

    /** Formats a memory size given in KB. */
    public static String formatMemory(int sizeKb) {
        // The KB count is widened to long before multiplying by 1024 so large counts cannot
        // overflow int. For example, 2048 KB gives "2.0MB".
        return format(sizeKb * 1024L);
    }

    /** Cleans an app label for display: no-break spaces become spaces and the ends are trimmed. */
    public static String cleanLabel(String label) {
        return label.replace('\u00A0', ' ').trim();
    }

    /** The number part: whole bytes below 1 KB, one decimal above. */
    public static String formatSizeValue(long size, boolean withUnit) {
        int unit = unitIndex(size);
        String value = unit == 0 ? String.valueOf(size)
                : String.format(Locale.US, "%.1f", size / (double) (1L << (10 * unit)));
        return withUnit ? value + UNITS[unit] : value;
    }

    /** The unit that formatSizeValue uses for this size; the flag does not change it. */
    public static String formatSizeUnit(long size, boolean withUnit) {
        return UNITS[unitIndex(size)];
    }

    private static int unitIndex(long size) {
        int unit = 0;
        // Moves up a unit while the size reaches the next power of 1024, stopping at GB, so larger
        // sizes print as big GB numbers. For example, 1023 stays B and 1024 becomes KB. Negative
        // sizes stay in B.
        while (unit < UNITS.length - 1 && size >= 1L << (10 * (unit + 1))) {
            unit++;
        }
        return unit;
    }
}
