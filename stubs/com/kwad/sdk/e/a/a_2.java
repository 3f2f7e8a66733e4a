/*
 * Stand-in for the Kuaishou ad SDK's ad loader a_2 (obfuscated name, not served). A plain
 * stand-in: every video load answers 'no ad' through the listener it was given, posted on the
 * main looper; the content page is a blank fragment; nothing reaches the network.
 */
package com.kwad.sdk.e.a;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class a_2 {

    /** Reward video load callbacks. */
    public interface c_2 {
        void onRewardVideoAdLoad(List<e_2> list);

        void onError(int code, String msg);
    }

    /** Full-screen video load callbacks. */
    public interface b_2 {
        void onFullScreenVideoAdLoad(List<com.kwad.sdk.e.a.c_2> list);

        void onError(int code, String msg);
    }

    /** Loads reward video ads. */
    public void a(com.kwad.sdk.h.a.a_2 scene, final c_2 listener) {
        // This stub only posts onError to the main thread; the real SDK requests ads over the
        // network.
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(40003, "no ad");
            }
        });
    }

    /** Loads full-screen video ads. */
    public void a(com.kwad.sdk.h.a.a_2 scene, final b_2 listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(40003, "no ad");
            }
        });
    }

    /** The content page for a scene. */
    public com.kwad.sdk.e.a.b_2 a(com.kwad.sdk.h.a.a_2 scene) {
        return new com.kwad.sdk.e.a.b_2();
    }
}
