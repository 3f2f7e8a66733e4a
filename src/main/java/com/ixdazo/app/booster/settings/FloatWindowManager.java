/*
 * Decides whether the app may draw overlay windows, and opens the screen where the user can allow
 * it. Below API 23, both checking and requesting go to the ROM-specific permission class chosen by
 * the first DeviceUtils ROM check that matches, and other ROMs fall through. From API 23 the
 * standard overlay API is used, reached through reflection. The exception is a ROM matched by
 * isMeizuRom, which keeps its own check and request at every API level.
 */
package com.ixdazo.app.booster.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.ixdazo.app.booster.util.DeviceUtils;
import com.ixdazo.app.booster.util.OppoPermission;
import com.ixdazo.app.booster.util.MiuiPermission;
import com.ixdazo.app.booster.util.QikuPermission;
import com.ixdazo.app.booster.util.MeizuPermission;
import com.ixdazo.app.booster.util.HuaweiPermission;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatWindowManager {
    private volatile static FloatWindowManager instance;
    private boolean enabled = true;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock is taken only while the field is still null.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }

        return instance;
    }

    /**
     * Below API 23, a ROM that matches none of the checks falls through to checkOverlayApi, which
     * then returns true.
     */
    public boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            if (DeviceUtils.isMiuiRom()) {
                return checkMiuiPermission(context);
            } else if (DeviceUtils.isMeizuRom()) {
                return checkMeizuPermission(context);
            } else if (DeviceUtils.isHuaweiRom()) {
                return checkHuaweiPermission(context);
            } else if (DeviceUtils.isQikuRom()) {
                return checkQikuPermission(context);
            } else if (DeviceUtils.isOppoRom()) {
                return checkOppoPermission(context);
            }
        }
        return checkOverlayApi(context);
    }

    /**
     * Below API 23, a ROM that matches none of the checks gets no request at all.
     */
    public void requestOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            if (DeviceUtils.isMiuiRom()) {
                MiuiPermission.request(context);
            } else if (DeviceUtils.isMeizuRom()) {
                MeizuPermission.request(context);
            } else if (DeviceUtils.isHuaweiRom()) {
                HuaweiPermission.request(context);
            } else if (DeviceUtils.isQikuRom()) {
                QikuPermission.request(context);
            } else if (DeviceUtils.isOppoRom()) {
                OppoPermission.request(context);
            }
        } else {
            requestOverlayApi(context);
        }
    }

    private boolean checkHuaweiPermission(Context context) {
        return HuaweiPermission.check(context);
    }

    private boolean checkMiuiPermission(Context context) {
        return MiuiPermission.check(context);
    }

    private boolean checkMeizuPermission(Context context) {
        return MeizuPermission.check(context);
    }

    private boolean checkQikuPermission(Context context) {
        return QikuPermission.check(context);
    }

    private boolean checkOppoPermission(Context context) {
        return OppoPermission.check(context);
    }

    /**
     * The isMeizuRom branch comes first, so that ROM uses its own check even from API 23. result
     * starts as true: below API 23 the answer is true, and if the reflective call throws, the
     * error is logged and true is returned as well.
     */
    private boolean checkOverlayApi(Context context) {
        if (DeviceUtils.isMeizuRom()) {
            return checkMeizuPermission(context);
        }

            Boolean result = true;
            if (android.os.Build.VERSION.SDK_INT >= 23) {

                try {
                    Class clazz = Settings.class;
                    // canDrawOverlays is static, hence the null receiver passed to invoke.
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, context);
                } catch (Exception e) {
                    Log.e("FloatWindowManager", Log.getStackTraceString(e));
                }
            }
            return result;
    }

    /**
     * Any exception from opening the settings screen, including a missing settings activity, is
     * logged and not rethrown.
     */
    private void requestOverlayApi(Context context) {
        if(DeviceUtils.isMeizuRom()){
            MeizuPermission.request(context);
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                openOverlaySettings(context);
            } catch (Exception e) {
                Log.e("FloatWindowManager", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Reads the ACTION_MANAGE_OVERLAY_PERMISSION constant by reflection and throws any reflection
     * failure to the caller. The package: URI opens the entry for this app, and
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void openOverlaySettings(Context context) throws NoSuchFieldException, IllegalAccessException {
        Class clazz = Settings.class;
        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(field.get(null).toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }
}
