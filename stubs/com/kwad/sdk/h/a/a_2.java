/*
 * Stand-in for the Kuaishou ad SDK's ad scene a_2 (obfuscated name, not served). A plain
 * stand-in: the position id is not kept.
 */
package com.kwad.sdk.h.a;

public class a_2 {

    public a_2(long posId) {
    }
}
