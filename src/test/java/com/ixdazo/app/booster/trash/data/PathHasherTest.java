/*
 * Pins PathHasher's output to fixed decimal strings and checks that letter case does not change
 * it, so hashes made by the scanners match the keys stored in the trash database.
 */
package com.ixdazo.app.booster.trash.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathHasherTest {

    /** The trash database keys folders by this hash: case is ignored and the sum wraps at 2^32. */
    @Test
    public void hashIgnoresCaseAndWrapsToSignedInt() {
        assertEquals("1534974269", PathHasher.hash("a"));
        // A negative result shows the sum wrapped into a signed 32-bit int before it was turned
        // into a string.
        assertEquals("-1169477477", PathHasher.hash("Android/data/com.tencent.mm/cache"));
        assertEquals(PathHasher.hash("android/data/com.tencent.mm/cache"),
                PathHasher.hash("ANDROID/DATA/COM.TENCENT.MM/CACHE"));
    }
}
