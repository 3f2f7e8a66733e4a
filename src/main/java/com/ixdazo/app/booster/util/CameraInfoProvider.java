/*
 * Finds cameras by facing through the legacy Camera API and works out a megapixel figure from the
 * largest supported picture size. getBackCameraId and getFrontCameraId only choose the facing
 * passed to findCamera. getCameraPixel opens the camera and always releases it before returning.
 */
package com.ixdazo.app.booster.util;

import android.hardware.Camera;
import android.util.Log;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.config.DebugConfig;
import com.nxtools.app.cn3.booster.R;

import java.util.List;

/**
 * The cameras' ids and resolutions, through android.hardware.Camera (needs CAMERA).
 */
public class CameraInfoProvider {
    private static final String TAG = "CameraInfoProvider";

    public static int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * The id of the first camera facing that way, or -1 when there is none.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Ids run from 0 to getNumberOfCameras minus 1, so the loop index is the id; one
        // CameraInfo is reused for every query.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The camera's largest picture size in megapixels, rounded: 4160x3120 gives "13M". A camera
     * that cannot be opened (in use, or no permission) gives "unknown".
     */
    public static String getCameraPixel(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            long pixels = 0;
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    // The product is taken as a long so large sizes cannot overflow an int;
                    // 4160x3120 gives 12979200.
                    pixels = Math.max(pixels, (long) size.width * size.height);
                }
            }
            // When no sizes are listed, the current picture size is used instead.
            if (pixels == 0 && parameters.getPictureSize() != null) {
                pixels = (long) parameters.getPictureSize().width * parameters.getPictureSize().height;
            }
            if (pixels > 0) {
                // 12979200 / 1000000 is 12.98, which rounds to 13.
                return Math.round(pixels / 1000000f) + "M";
            }
        } catch (RuntimeException e) {
            // Camera.open and getParameters throw a RuntimeException when the camera is busy or
            // not allowed, which ends in the "unknown" string below.
            if (DebugConfig.DEBUG) Log.d(TAG, "camera " + cameraId + " cannot be opened", e);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        // Also reached when no size gives a positive pixel count.
        return BoostApplication.getInstance().getString(R.string.unknown);
    }
}
