/*
 * Three static steps on one dialog window: a focus flag is set before the dialog is shown, the
 * immersive flags go on its decor view once it is shown, and the focus flag is cleared last;
 * nothing is stored between the calls.
 */
package com.ixdazo.app.booster.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows a dialog without bringing back the hidden system bars: prepareWindow before show(), then
 * applyFullscreen and applyTransparency after it.
 */
public class WindowUtil {

    /** A window that cannot take focus does not make the system show its bars when it appears. */
    public static void prepareWindow(Window window) {
        // The flag is both the value and the mask, so only this bit changes and the window's other
        // flags stay.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /** Hides the status and navigation bars for the shown dialog (sticky immersive). */
    public static void applyFullscreen(Window window) {
        // The LAYOUT_ flags lay the content out as if the bars were gone, so it does not jump when
        // they appear; with IMMERSIVE_STICKY a swipe shows the bars only for a while.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Gives the shown dialog its focus back, so that it takes keys and touches again. */
    public static void applyTransparency(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
