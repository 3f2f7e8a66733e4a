/*
 * Turns dp into pixels with the screen density: 8 dp at density 2 gives 16 px.
 */
package com.nordavik.album;

import android.content.Context;

class DensityUtils {

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
