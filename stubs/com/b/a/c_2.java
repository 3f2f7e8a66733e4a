/*
 * Stand-in for the image-loading library's c_2 (obfuscated name, not served). A plain stand-in:
 * no-op, no image is fetched and nothing reaches the network.
 */
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

public class c_2 {

    /** The loader for a context. */
    public static c_2 b(Context context) {
        return new c_2();
    }

    /** Loads the url. */
    public c_2 a(String url) {
        return this;
    }

    /** Shows it in the view. */
    public void a(ImageView view) {
    }
}
