/*
 * Stand-in for the Baidu ad SDK's native ad response d_2 (obfuscated name, not served). A plain
 * stand-in: the type only; the stand-in loader never delivers one.
 */
package com.baidu.a.a;

import android.view.View;

public interface d_2 {

    /** Event callbacks for a registered view. */
    interface a_2 {
        void onADExposed();

        void onADStatusChanged();

        void onAdClick();
    }

    /** Description text. */
    String a();

    /** Title. */
    String b();

    /** Main image url. */
    String c();

    /** Brand name. */
    String d();

    /** Whether the ad is an app download. */
    boolean e();

    /** Download progress or status code. */
    int f();

    /** Handles a click on the view. */
    void a(View view);

    /** Registers the view for exposure and click events. */
    void a(View view, a_2 listener);
}
