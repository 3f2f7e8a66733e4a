/*
 * Builds a read-only device report screen. onCreate styles the window, reads one intent extra and
 * calls initViews, which starts the header animation and then fills each section in turn from
 * CpuMonitor, SystemInfoProvider, CameraInfoProvider, AppUtils and android.os.Build. The CPU, RAM
 * and storage bars share one rule: below 50 percent they use the cpu_usage drawable, otherwise
 * memory_usage. The storage byte array is the only state carried between sections. The storage bar
 * writes it and the space section reuses it, so their call order matters. Leaving the screen
 * always goes through finish(), which plays a slide-out transition.
 */
package com.ixdazo.app.booster.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.util.ActivityUtils;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.ixdazo.app.booster.util.CameraInfoProvider;
import com.ixdazo.app.booster.util.CpuMonitor;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.ixdazo.app.booster.util.SystemInfoProvider;
import com.nxtools.app.cn3.booster.R;

import java.util.Map;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener{
    private final static String TAG = "DeviceInfoActivity";

    /**
     * Byte counts from SystemInfoProvider, indexed as total [0], available [1] and used [2], as
     * the debug log labels them. It is set only when external storage is mounted; otherwise it
     * stays null and updateSpaceInfo skips the ROM and SD rows.
     */
    private long[] storageSizes;
    /**
     * Value of the "fullscreen_adkey" intent extra, left at 0 when the extra or the intent is
     * missing.
     */
    private int fullscreenAdKey = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTaskUtils.applyTaskDescription(this);
        setContentView(R.layout.activity_optimize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The color resource goes through BitmapUtils.toOpaqueColor before it is used as the
            // status bar color, a window setting that exists only from Lollipop on.
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.color_FF37B45C)));
        }

        Intent intent = getIntent();
        if(intent != null){
            fullscreenAdKey = intent.getIntExtra("fullscreen_adkey", 0);
        }
        // Views are filled only after setContentView, because every update method looks up its
        // views by id.
        initViews();
    }

    private void initViews() {
        findViewById(R.id.main_title_left_button).setOnClickListener(this);
        LottieAnimationView optimizeAnimation = findViewById(R.id.optimize_animation);
        optimizeAnimation.playAnimation();
        updateCpuUsage();
        updateRamUsage();
        updateStorageUsage();
        updateDeviceInfo();

        updateCpuInfo();
        // Must run after updateStorageUsage, which is what fills storageSizes; if the two were
        // swapped, the ROM and SD rows would stay empty.
        updateSpaceInfo();
        updateScreenInfo();
        updateMultiTouchInfo();
        updateSensorInfo();
    }

    private void updateCpuUsage() {
        ProgressBar cpuProgress = findViewById(R.id.cpu_progress);
        TextView cpuUsage = findViewById(R.id.cpu_usage);

        // The usage fraction is scaled and truncated. For example, 0.537 becomes 53, which is not
        // below 50, so the bar picks the memory_usage drawable.
        int percent = (int) (CpuMonitor.getInstance().getCpuUsage() * 100);

        if (percent < 50) {
            cpuProgress.setProgressDrawable(getResources().getDrawable(R.drawable.cpu_usage));
        } else {
            cpuProgress.setProgressDrawable(getResources().getDrawable(R.drawable.memory_usage));
        }  
        cpuProgress.setProgress(percent);
        cpuUsage.setText(percent+"%");
    }

    private void updateRamUsage() {
        ProgressBar ramProgress = findViewById(R.id.ram_progress);
        TextView ramUsage = findViewById(R.id.ram_usage);

        String ramUsageText = getString(R.string.ram_usage);
        long totalMemory = SystemInfoProvider.getInstance(BoostApplication.getInstance()).getTotalMemory();
        long availableMemory  = SystemInfoProvider.
                getInstance(BoostApplication.getInstance()).getAvailableMemory();
        // Used memory is total minus available. For example, 4 GB total with 1 GB available is
        // shown as 3 GB of 4 GB.
        long usedMemory  = totalMemory - availableMemory;
        String totalSize = SizeFormatter.formatSize(totalMemory);
        String usedSize = SizeFormatter.formatSize(usedMemory);

        String ramUsageDetail = String.format(ramUsageText,usedSize,totalSize);

        // The bar percentage comes from getMemoryUsage rather than from the used and total figures
        // above, so the text and the bar are computed separately.
        int percent =  (int) (SystemInfoProvider.getInstance(BoostApplication.getInstance()).
                getMemoryUsage() * 100);

        ramUsage.setText(ramUsageDetail);
        if (percent < 50) {
            ramProgress.setProgressDrawable(getResources().getDrawable(R.drawable.cpu_usage));
        } else {
            ramProgress.setProgressDrawable(getResources().getDrawable(R.drawable.memory_usage));
        }
        ramProgress.setProgress(percent);
    }

    @SuppressLint("StringFormatInvalid")
    private void updateStorageUsage() {
        String sdcardState = Environment.getExternalStorageState();
        // When storage is not mounted, the whole storage row is hidden and storageSizes is left
        // null.
        if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
            storageSizes = SystemInfoProvider.
                    getInstance(BoostApplication.getInstance()).getStorageSizes();

            ProgressBar storageProgress = findViewById(R.id.storage_progress);
            TextView storageUsage = findViewById(R.id.storage_usage);
            String storageUsageText = getString(R.string.storage_usage);
            String usedSize = SizeFormatter.formatSize(storageSizes[2]);
            String totalSize = SizeFormatter.formatSize(storageSizes[0]);
            // Used bytes divided by total bytes. For example, 32 GB of 64 GB gives 0.5, which
            // truncates to 50 and so takes the memory_usage drawable.
            float usagePercent = (float) storageSizes[2] /(float) storageSizes[0];
            storageUsage.setText(String.format(storageUsageText,usedSize,totalSize));

            int percent =  (int) (usagePercent * 100);
            if (percent < 50) {
                storageProgress.setProgressDrawable(getResources().getDrawable(R.drawable.cpu_usage));
            } else {
                storageProgress.setProgressDrawable(getResources().getDrawable(R.drawable.memory_usage));
            }
            storageProgress.setProgress(percent);
            if(DebugConfig.DEBUG){
                Log.d(TAG,"totalSize:" + storageSizes[0]+ ",availableSize:" + storageSizes[1] + ",usedSize:" + storageSizes[2]);
            }
        }else{
            RelativeLayout storageLayout = findViewById(R.id.storage_layout);
            storageLayout.setVisibility(View.GONE);
        }
    }

    private void updateDeviceInfo() {
        TextView phoneBrandTv = findViewById(R.id.phone_brand);
        TextView androidVersionTv = findViewById(R.id.android_version);
        TextView rootStateTv = findViewById(R.id.root_state);
        TextView firmwareTv = findViewById(R.id.firmware);

        final String model = Build.MODEL;
        final String brand = Build.MANUFACTURER;
        final String sdkVersion = Build.VERSION.RELEASE;
        final String firmware = Build.DISPLAY;

        final String sdkVersionText = "Android " + sdkVersion;
        androidVersionTv.setText(sdkVersionText);
        // The manufacturer is upper-cased and joined to the model with a single space.
        final String phoneBrand = brand.toUpperCase() + " " + model;
        phoneBrandTv.setText(phoneBrand);
        firmwareTv.setText(firmware);

        LinearLayout imeiLayout = findViewById(R.id.imei_layout);
        // The IMEI row is hidden in every case.
        imeiLayout.setVisibility(View.GONE);

        if(SystemInfoProvider.getInstance(BoostApplication.getInstance()).isRooted()){
            rootStateTv.setText(getString(R.string.rooted));
        }else{
            rootStateTv.setText(getString(R.string.not_rooted));
        }
        // Camera details are read only when the CAMERA permission is already granted; this screen
        // does not request it and simply hides both camera rows.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            updateCameraInfo();
        }else{
            View backCameraLayout = findViewById(R.id.back_camera_layout);
            View frontCameraLayout = findViewById(R.id.front_camera_layout);
            backCameraLayout.setVisibility(View.GONE);
            frontCameraLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the back and front camera resolution rows. Each row is shown only when the id returned
     * by CameraInfoProvider equals the matching Camera.CameraInfo facing constant; any other value
     * hides that row.
     */
    public void updateCameraInfo(){
        TextView backCameraPixelTv = findViewById(R.id.back_camera_pixel);
        TextView frontCameraPixelTv = findViewById(R.id.front_camera_pixel);
        int backCameraId = CameraInfoProvider.getBackCameraId();
        if(backCameraId == Camera.CameraInfo.CAMERA_FACING_BACK){
            String backCameraPixel = CameraInfoProvider.getCameraPixel(backCameraId);
            backCameraPixelTv.setText(backCameraPixel);
        }else{
            LinearLayout backCameraLayout = findViewById(R.id.back_camera_layout);
            backCameraLayout.setVisibility(View.GONE);
        }
        int frontCameraId = CameraInfoProvider.getFrontCameraId();
        if(frontCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
            String frontCameraPixel = CameraInfoProvider.getCameraPixel(frontCameraId);
            frontCameraPixelTv.setText(frontCameraPixel);
        }else{
            LinearLayout frontCameraLayout = findViewById(R.id.front_camera_layout);
            frontCameraLayout.setVisibility(View.GONE);
        }
    }


    private void updateCpuInfo() {
        LinearLayout cpuModelHardwareLayout = findViewById(R.id.cpu_hardware_layout);
        TextView cpuHardwareTv = findViewById(R.id.cpu_hardware);
        TextView cpuModelTv = findViewById(R.id.cpu_model);
        TextView cpuCoreTv = findViewById(R.id.cpu_cores);
        TextView cpuFrequencyTv = findViewById(R.id.cpu_frequency);

        Map<String,String> cpuInfo = SystemInfoProvider.getInstance(BoostApplication.getInstance()).getCpuInfo();
        String cpuCoreCount = SystemInfoProvider.getInstance(BoostApplication.getInstance()).getCpuCoreCount();
        String maxFrequency = SystemInfoProvider.getInstance(BoostApplication.getInstance()).getMaxCpuFrequency();
        String minFrequency = SystemInfoProvider.getInstance(BoostApplication.getInstance()).getMinCpuFrequency();
        Log.d(TAG,"cpuName:" + cpuInfo +","+":"+cpuCoreCount+",maxFrequency:"+maxFrequency+",minFrequency:" +minFrequency);
        Map<String,String> cpuInfoMap = SystemInfoProvider.getInstance(BoostApplication.getInstance()).getCpuInfo();
        // The model row keeps its layout text when cpu_name is missing or is the string "0".
        if(cpuInfoMap.get("cpu_name") != null  && !cpuInfoMap.get("cpu_name").equals("0")){
            cpuModelTv.setText(cpuInfoMap.get("cpu_name"));
        }
        // The core count is shown as returned, with " Cores" appended.
        cpuCoreTv.setText(cpuInfoMap.get("cpu_cores") + " Cores");
        // An empty or missing cpu_hardware entry hides the whole hardware row.
        if(!TextUtils.isEmpty(cpuInfoMap.get("cpu_hardware"))){
            cpuHardwareTv.setText(cpuInfoMap.get("cpu_hardware"));
        }else{
            cpuModelHardwareLayout.setVisibility(View.GONE);
        }
        // Only the maximum frequency string is displayed; the minimum is read above just for the
        // log line.
        cpuFrequencyTv.setText(SystemInfoProvider.
                getInstance(BoostApplication.getInstance()).getMaxCpuFrequency());

    }

    /**
     * Writes plain megabyte figures for RAM and storage, each as available over total.
     */
    public void updateSpaceInfo(){
        TextView ramSpaceTv = findViewById(R.id.ram_space);
        TextView romSpaceTv = findViewById(R.id.rom_space);
        TextView sdSpaceTv = findViewById(R.id.sd_space);

        long totalMemory = SystemInfoProvider.getInstance(BoostApplication.getInstance()).getTotalMemory();

        long ramSpace = bytesToMb(totalMemory);

        long availableMemory  = SystemInfoProvider.
                getInstance(BoostApplication.getInstance()).getAvailableMemory();
        // The ram_use format gets available MB as its first argument and total MB, with an "MB"
        // suffix, as its second.
        String ramUse = String.format(getString(R.string.ram_use),""+bytesToMb(availableMemory),ramSpace+"MB");
        ramSpaceTv.setText(ramUse);

        // storage sizes are only read when external storage is mounted
        if (storageSizes != null) {
            long totalSize = bytesToMb(storageSizes[0]);
            long availableSize = bytesToMb(storageSizes[1]);
            String romUse = String.format(getString(R.string.rom_use),""+availableSize,totalSize+"MB");
            romSpaceTv.setText(romUse);
            // The ROM and SD rows receive the same text, both built from storageSizes.
            sdSpaceTv.setText(romUse);
        }
    }

    /**
     * Converts bytes to whole mebibytes by two integer divisions by 1024, truncating. For example,
     * 3,221,225,472 bytes gives 3072, and anything under 1,048,576 gives 0.
     */
    private long bytesToMb(long sizeNumber){
        return (sizeNumber / 1024) / 1024;
    }

    @SuppressLint("StringFormatInvalid")
    private void updateScreenInfo() {
        TextView screenResolutionTv = findViewById(R.id.screen_resolution);
        TextView screenDensityTv = findViewById(R.id.screen_density);

        String screenResolution = getString(R.string.screen_resolution_data);
        // Height adds the navigation bar height to AppUtils' screen height; for example, 2160 plus
        // a 120 pixel bar is shown as 2280. Width is used as returned.
        int height = AppUtils.getScreenHeight() + getNavigationBarHeight(this);
        int width = AppUtils.getScreenWidth(this);
        screenResolutionTv.setText(String.format(screenResolution,""+ width,""+height));
        screenDensityTv.setText(AppUtils.getDensityDpi() + " DPI");
    }

    public void updateMultiTouchInfo(){
        TextView screenMultiTouchTv = findViewById(R.id.screen_multi_touch);
        boolean isMultiTouchSupported = SystemInfoProvider.
                getInstance(BoostApplication.getInstance()).isMultiTouchSupported(this);
        if(isMultiTouchSupported){
            screenMultiTouchTv.setText(getString(R.string.supported));
        }else{
            screenMultiTouchTv.setText(getString(R.string.not_supported));
        }
    }

    /**
     * Returns the framework navigation_bar_height dimension in pixels when the framework defines a
     * config_showNavigationBar bool resource, and 0 otherwise. getIdentifier returns 0 for a
     * missing resource, so the test is on whether the resource exists, not on its boolean value.
     */
    public static int getNavigationBarHeight(Context context){
        int id = context.getResources().getIdentifier(
                "config_showNavigationBar", "bool", "android");

        if (id != 0) {
            int resourceId = context.getResources().
                    getIdentifier("navigation_bar_height", "dimen", "android");
            Log.d(TAG,"height：" + resourceId);
            Log.d(TAG,"height：" + context.getResources().getDimensionPixelSize(resourceId));
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;

    }

    private void updateSensorInfo() {
        TextView accelerometerSensorTv = findViewById(R.id.accelerometer_sensor);
        TextView magneticFieldSensorTv = findViewById(R.id.magnetic_field_sensor);
        TextView orientationSensorTv = findViewById(R.id.orientation_sensor);
        TextView gyroscopeSensorTv = findViewById(R.id.gyroscope_sensor);
        TextView lightSensorTv = findViewById(R.id.light_sensor);
        TextView distanceSensorTv = findViewById(R.id.distance_sensor);
        TextView temperatureSensorTv = findViewById(R.id.temperature_sensor);

        // All seven sensor rows follow the same pattern: hasSensor for one Sensor type picks the
        // supported or not_supported text. The distance row is backed by TYPE_PROXIMITY.
        if(SystemInfoProvider.getInstance(BoostApplication.getInstance()).
                hasSensor(Sensor.TYPE_ACCELEROMETER)){
            accelerometerSensorTv.setText(getString(R.string.supported));
        }else{
            accelerometerSensorTv.setText(getString(R.string.not_supported));
        }
        if(SystemInfoProvider.getInstance(BoostApplication.getInstance())
                .hasSensor(Sensor.TYPE_MAGNETIC_FIELD)){
            magneticFieldSensorTv.setText(getString(R.string.supported));
        }else{
            magneticFieldSensorTv.setText(getString(R.string.not_supported));
        }
        if(SystemInfoProvider.getInstance(BoostApplication.getInstance())
                .hasSensor(Sensor.TYPE_ORIENTATION)){
            orientationSensorTv.setText(getString(R.string.supported));
        }else{
            orientationSensorTv.setText(getString(R.string.not_supported));
        }
        if(SystemInfoProvider.getInstance(BoostApplication.getInstance())
                .hasSensor(Sensor.TYPE_GYROSCOPE)){
            gyroscopeSensorTv.setText(getString(R.string.supported));
        }else{
            gyroscopeSensorTv.setText(getString(R.string.not_supported));
        }
        if(SystemInfoProvider.getInstance(BoostApplication.getInstance())
                .hasSensor(Sensor.TYPE_LIGHT)){
            lightSensorTv.setText(getString(R.string.supported));
        }else{
            lightSensorTv.setText(getString(R.string.not_supported));
        }
        if(SystemInfoProvider.getInstance(BoostApplication.getInstance())
                .hasSensor(Sensor.TYPE_PROXIMITY)){
            distanceSensorTv.setText(getString(R.string.supported));
        }else{
            distanceSensorTv.setText(getString(R.string.not_supported));
        }
        if(SystemInfoProvider.getInstance(BoostApplication.getInstance())
                .hasSensor(Sensor.TYPE_TEMPERATURE)){
            temperatureSensorTv.setText(getString(R.string.supported));
        }else{
            temperatureSensorTv.setText(getString(R.string.not_supported));
        }
    }

    @Override
    public void onBackPressed() {
        // Both branches call finish(), so back always closes this screen with the exit transition.
        if(!ActivityUtils.canGoBack(this)){
            finish();
        }else{
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled, and it routes through onBackPressed.
        switch (v.getId()){
            case R.id.main_title_left_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The transition override must follow super.startActivity so that it applies to the launch
        // just started.
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the right-exit animation replaces the default close
        // animation; onBackPressed and the title button both end up here.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
