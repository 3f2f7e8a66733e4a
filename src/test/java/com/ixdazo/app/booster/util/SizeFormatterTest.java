/*
 * Checks SizeFormatter's text against fixed values, and its parts against the whole, under a
 * German default locale whose decimal comma would break a float parse; the saved locale is
 * restored in finally.
 */
package com.ixdazo.app.booster.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class SizeFormatterTest {

    /** WXActivity splits the unit off and parses the rest as a float, whatever the locale. */
    @Test
    public void numberParsesAndUnitFollowsMagnitude() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("900B", SizeFormatter.format(900));
            // 1536/1024 = 1.5, written with a point, not a comma.
            assertEquals("1.5KB", SizeFormatter.format(1536));
            // 5 GiB plus 512 MiB is 5.5 GB; only the unit and the parsed number are checked.
            String gb = SizeFormatter.format(5L * 1024 * 1024 * 1024 + 512L * 1024 * 1024);
            assertEquals("GB", gb.substring(gb.length() - 2));
            assertEquals(5.5f, Float.parseFloat(gb.substring(0, gb.length() - 2)), 0.001f);
            long size = 12L * 1024 * 1024 + 512 * 1024;
            // For 12.5 MB, the value and unit helpers called with false must join to exactly what
            // format gives.
            assertEquals(SizeFormatter.format(size),
                    SizeFormatter.formatSizeValue(size, false) + SizeFormatter.formatSizeUnit(size, false));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
