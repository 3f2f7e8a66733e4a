/*
 * One static call that sets the status-bar flags for the API level and pads a chosen view down by
 * the bar height.
 */
package com.ixdazo.app.booster.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets an activity draw under a see-through status bar.
 */
public class SystemUiHelper {

    /**
     * Makes the status bar transparent (translucent before API 21) with the content laid out under
     * it. A given view is padded down by the status bar height so that it stays clear of the bar.
     */
    public static void applyStatusBar(Activity activity, View view) {
        Window window = activity.getWindow();
        // The layout flags let the content extend under the bar, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed before setStatusBarColor has any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 and 20 offer only the translucent flag. Below API 19 the window is left
            // unchanged, but the padding below is still added.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (view != null) {
            // The height is added to the existing top padding, so calling this twice on the same
            // view pads it twice.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + AppUtils.getStatusBarHeight(activity),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
