/*
 * Reads DisplayMetrics from the given context's resources on every call; screenHeightPx is the
 * only stored value, and nothing here writes it.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion for the ad views.
 */
public class DisplayUtil {
    /**
     * Screen height in px, measured once by the first splash that needs it; 0 until then.
     */
    public static int screenHeightPx;

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width in dp is width in px divided by density; for example, 1080 px at 3.0 gives 360.0.
        return metrics.widthPixels / metrics.density;
    }

    /**
     * Rounded to the nearest px.
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest px: 10 dp at density 2.75 is 27.5, plus
        // 0.5 is 28.0, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
