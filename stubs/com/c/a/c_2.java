/*
 * Stand-in for the page-statistics SDK class com.c.a.c_2 (obfuscated, not served). A plain
 * stand-in: page and session marks are dropped, nothing reaches the network.
 */
package com.c.a;

import android.content.Context;

public class c_2 {

    /** Page start. */
    public static void a(String page) {
    }

    /** Page end. */
    public static void b(String page) {
    }

    /** Session end (onPause). */
    public static void a(Context context) {
    }

    /** Session start (onResume). */
    public static void b(Context context) {
    }
}
