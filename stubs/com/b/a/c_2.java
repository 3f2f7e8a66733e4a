/*
 * Stand-in for the image-loading library's c_2 (obfuscated name, not served): hands on to Picasso,
 * which is in the build and does that work. b(context) gives a loader, a(url) names the image and
 * a(view) loads it into the view.
 */
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class c_2 {
    private RequestCreator request;

    /** The loader for a context. */
    public static c_2 b(Context context) {
        return new c_2();
    }

    /** Loads the url. */
    public c_2 a(String url) {
        request = Picasso.get().load(url);
        return this;
    }

    /** Shows it in the view. */
    public void a(ImageView view) {
        request.into(view);
    }
}
