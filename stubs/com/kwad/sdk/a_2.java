/*
 * Stand-in for the Kuaishou ad SDK's entry class a_2 (obfuscated name, not served). A plain
 * stand-in: hands out the stand-in loader.
 */
package com.kwad.sdk;

public class a_2 {

    /** The ad loader. */
    public static com.kwad.sdk.e.a.a_2 h() {
        return new com.kwad.sdk.e.a.a_2();
    }
}
