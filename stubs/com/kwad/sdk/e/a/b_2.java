/*
 * Stand-in for the Kuaishou ad SDK's content page b_2 (obfuscated name, not served). A plain
 * stand-in: its fragment is blank.
 */
package com.kwad.sdk.e.a;

import android.support.v4.app.Fragment;

public class b_2 {

    /** The content fragment. */
    public Fragment a() {
        return new Fragment();
    }
}
