package com.ixdazo.app.booster.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.ixdazo.app.booster.util.DeviceUtils;
import com.ixdazo.app.booster.util.FifthVendorPermission;
import com.ixdazo.app.booster.util.FirstVendorPermission;
import com.ixdazo.app.booster.util.FourthVendorPermission;
import com.ixdazo.app.booster.util.SecondVendorPermission;
import com.ixdazo.app.booster.util.ThirdVendorPermission;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatWindowManager {
    private volatile static FloatWindowManager instance;
    private boolean enabled = true;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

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

    public boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            if (DeviceUtils.isFirstVendorRom()) {
                return checkFirstVendorPermission(context);
            } else if (DeviceUtils.isSecondVendorRom()) {
                return checkSecondVendorPermission(context);
            } else if (DeviceUtils.isThirdVendorRom()) {
                return checkLegacyPermission(context);
            } else if (DeviceUtils.isFourthVendorRom()) {
                return checkFourthVendorPermission(context);
            } else if (DeviceUtils.isFifthVendorRom()) {
                return checkFifthVendorPermission(context);
            }
        }
        return checkOverlayApi(context);
    }

    public void requestOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            if (DeviceUtils.isFirstVendorRom()) {
                FirstVendorPermission.request(context);
            } else if (DeviceUtils.isSecondVendorRom()) {
                SecondVendorPermission.request(context);
            } else if (DeviceUtils.isThirdVendorRom()) {
                ThirdVendorPermission.request(context);
            } else if (DeviceUtils.isFourthVendorRom()) {
                FourthVendorPermission.request(context);
            } else if (DeviceUtils.isFifthVendorRom()) {
                FifthVendorPermission.request(context);
            }
        } else {
            requestOverlayApi(context);
        }
    }

    private boolean checkLegacyPermission(Context context) {
        return ThirdVendorPermission.check(context);
    }

    private boolean checkFirstVendorPermission(Context context) {
        return FirstVendorPermission.check(context);
    }

    private boolean checkSecondVendorPermission(Context context) {
        return SecondVendorPermission.check(context);
    }

    private boolean checkFourthVendorPermission(Context context) {
        return FourthVendorPermission.check(context);
    }

    private boolean checkFifthVendorPermission(Context context) {
        return FifthVendorPermission.check(context);
    }

    private boolean checkOverlayApi(Context context) {
        if (DeviceUtils.isSecondVendorRom()) {
            return checkSecondVendorPermission(context);
        }

            Boolean result = true;
            if (android.os.Build.VERSION.SDK_INT >= 23) {

                try {
                    Class clazz = Settings.class;
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, context);
                } catch (Exception e) {
                    Log.e("FloatWindowManager", Log.getStackTraceString(e));
                }
            }
            return result;
    }

    private void requestOverlayApi(Context context) {
        if(DeviceUtils.isSecondVendorRom()){
            SecondVendorPermission.request(context);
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
