/*
 * Stand-in for the GDT ad SDK's NativeExpressADView (not served). A plain stand-in: the type
 * only; the stand-in NativeExpressAD never delivers one.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public abstract class NativeExpressADView extends FrameLayout {

    protected NativeExpressADView(Context context) {
        super(context);
    }

    public abstract void destroy();

    public abstract void render();

    public abstract AdData getBoundData();
}
