/*
 * Thin static helpers: setTaskIcon works with the platform directly, and the other three pass
 * their arguments unchanged to the app's own utility classes.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.ixdazo.app.booster.util.ActivityUtils;
import com.ixdazo.app.booster.util.AssetTextReader;
import com.ixdazo.app.booster.util.DateFormatter;

/**
 * Small helpers of the ad layer.
 */
public class MiscUtil {

    /**
     * Gives the ad screen's task the app's label and icon in the recent-tasks list (API 21+).
     */
    public static void setTaskIcon(Activity activity) {
        // setTaskDescription and TaskDescription exist only from API 21, so older devices return
        // without touching the task.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        ApplicationInfo info = activity.getApplicationInfo();
        // An icon id of 0 means there is no icon resource, so nothing is decoded and null is
        // passed.
        Bitmap icon = info.icon != 0 ? BitmapFactory.decodeResource(activity.getResources(), info.icon) : null;
        // loadLabel returns a CharSequence; String.valueOf turns it into the String that
        // TaskDescription takes.
        String label = String.valueOf(info.loadLabel(activity.getPackageManager()));
        activity.setTaskDescription(new ActivityManager.TaskDescription(label, icon));
    }

    /** The asset's text, or null when it cannot be read. */
    public static String readAssetText(Context context, String name) {
        return AssetTextReader.readText(context, name);
    }

    public static boolean isNetworkConnected(Context context) {
        return ActivityUtils.isNetworkConnected(context);
    }

    /** Date and time for log lines, e.g. 2024-03-25 14:05:09. */
    public static String formatTime(long timeMs) {
        // HH is the 24-hour clock, so 2 pm prints as 14.
        return DateFormatter.formatDate("yyyy-MM-dd HH:mm:ss", timeMs);
    }
}
