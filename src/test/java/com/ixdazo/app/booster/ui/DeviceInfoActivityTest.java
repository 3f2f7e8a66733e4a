/*
 * Builds a device through Robolectric shadows: memory, storage block counts, two sensors,
 * multitouch, build fields and two cameras. It then launches DeviceInfoActivity and reads the text
 * its views show. Each value set here is chosen so that the shown figure can be worked out by
 * hand. The expected strings therefore pin both the rounding and the units the screen uses.
 */
package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.ixdazo.app.booster.scan.EngineTestEnv;
import com.nxtools.app.cn3.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    /** The info screen, opened as the home page and the drawer open it, shows the device's figures. */
    @Test
    public void showsMemoryStorageSensorsAndCameras() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // In units of 1024 × 1024 bytes, 4000000000 is 3814.7 and 1000000000 is 953.7, shown as
        // 3814MB and 953MB, so the megabyte figures are cut down, not rounded.
        memory.totalMem = 4000000000L;
        memory.availMem = 1000000000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // The figures are total, free and available block counts. With Robolectric's 4096-byte
        // blocks that is 4096000000 bytes in all and 1024000000 free, which gives 3906MB and
        // 976MB.
        ShadowStatFs.registerStats(EngineTestEnv.setUp(), 1000000, 250000, 250000);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        // Shown as "ACME X1", so the brand is upper-cased and joined to the model.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        // With release-keys tags the root state reads as not rooted.
        ShadowBuild.setTags("release-keys");
        // 4160 × 3120 is 12979200 pixels, shown as "13M"; the front camera's 2560 × 1920 is
        // 4915200, shown as "5M", so both round to whole millions.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 4160, 3120);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 2560, 1920);
        // Granted before the activity is built, so the camera figures can be read while it starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent(app, DeviceInfoActivity.class)).setup().get();

        assertEquals("可用 953MB / 共 3814MB", text(info, R.id.ram_space));
        assertEquals("可用 976MB / 共 3906MB", text(info, R.id.rom_space));
        // Used is 4096000000 - 1024000000 = 3072000000 bytes, which is 2.86 in units of 1024³ and
        // shows as 2.9GB. The total of 3.81 shows as 3.8GB, so these figures round to one decimal
        // place.
        assertEquals("2.9GB / 3.8GB", text(info, R.id.storage_usage));
        assertEquals("ACME X1", text(info, R.id.phone_brand));
        assertEquals("未Root", text(info, R.id.root_state));
        assertEquals("13M", text(info, R.id.back_camera_pixel));
        assertEquals("5M", text(info, R.id.front_camera_pixel));
        assertEquals("支持", text(info, R.id.screen_multi_touch));
        assertEquals("支持", text(info, R.id.accelerometer_sensor));
        assertEquals("支持", text(info, R.id.distance_sensor));
        // No gyroscope was added, so this reads as unsupported while the two added sensors read as
        // supported.
        assertEquals("不支持", text(info, R.id.gyroscope_sensor));
    }

    /**
     * Registers the camera's facing, then opens it and stores one picture size as its
     * "picture-size-values" parameter. The camera is released so the next id can be opened.
     */
    private static void addCamera(int id, int facing, int width, int height) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", width + "x" + height);
        camera.setParameters(parameters);
        camera.release();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
