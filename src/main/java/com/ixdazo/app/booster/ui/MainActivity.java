/*
 * Runs the booster app's main screen: a drawer menu, plus a ViewPager of four fragments switched
 * by a bottom RadioGroup. onCreate runs in a set order: reporting and lock-screen setup,
 * permission requests, initViews, receiver registration, the launch intent's action, the
 * interstitial ad, and a background update check. Feature screens are started with request code
 * 99. When one returns, onActivityResult shows a full-screen video ad, and that ad's close or
 * failure callbacks call showPendingDialog. showPendingDialog picks a follow-up dialog from the
 * backType that BackActionReceiver stored. FuncLimitChecker.checkFunctionLimited decides
 * throughout whether ads, the permission and upgrade entries, and the bottom bar appear.
 */
package com.ixdazo.app.booster.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.report.core.AdReporter;
import com.ak.NotificationUtil;
import com.nx.sdk.coinad.CoinAD;
import com.nx.sdk.coinad.ad.NXFullScreenVideoAD;
import com.nx.sdk.coinad.ad.NXInterstitialAD;
import com.nx.sdk.coinad.ad.NXKSContentAD;
import com.nx.sdk.coinad.listener.NXVideoADListener;
import com.nx.sdk.coinad.report.ReportHelper;
import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.model.UpdateInfo;
import com.ixdazo.app.booster.builder.NotificationHelper;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.push.PushManager;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.lockscreen.LockScreenManager;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FloatWindowManager;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.settings.PermissionChecker;
import com.ixdazo.app.booster.settings.UpdateChecker;
import com.ixdazo.app.booster.settings.UpdateDialog;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.ActivityUtils;
import com.ixdazo.app.booster.util.DialogHelper;
import com.ixdazo.app.booster.util.Logger;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.ixdazo.app.booster.util.SystemUiHelper;
import com.ixdazo.app.booster.receiver.ShortCutReceiver;
import com.ixdazo.app.booster.service.NotificationMonitor;
import com.ixdazo.app.booster.view.CustomViewPager;
import com.nxtools.app.cn3.booster.R;
import com.yhao.floatwindow.FloatWindow;

import guide.highlight.widget.GuideHighlight;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The activity is its own listener for both kinds of event: onClick serves the drawer entries
 * registered in initViews, and onCheckedChanged serves the bottom radio bar.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "MainActivity";

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables referenced from resources can be used by the views in activity_main.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private RelativeLayout permissionBtn;
    public static long sTrashSize;
    private DrawerLayout drawerLayout;
    private CleanReceiver cleanReceiver;
    private CustomViewPager viewPager;
    private FrameLayout frameLayout;
    private RadioGroup radioGroup;
    private MainpageFragment homeFragment;
    private ToolsFragment toolsFragment;
    private MainPagerAdapter pagerAdapter;
    /**
     * Badges bound to the look and video buttons in initViews, each showing a random number from 0
     * to 10; onCheckedChanged hides each one when its tab is chosen.
     */
    private GuideHighlight lookGuide, videoGuide;
    private FragmentManager fragmentManager;
    /**
     * Backs MainPagerAdapter, and its order is what the page indexes elsewhere rely on: 0 home, 1
     * content, 2 tools, 3 the ad content fragment. onCheckedChanged casts index 0 back to
     * MainpageFragment, so home must stay first.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private boolean hasCheckedPermissions = false;
    private int pendingCount = 0;
    private BackActionReceiver backReceiver;
    /**
     * -1 means no follow-up dialog is pending. BackActionReceiver sets it from the "type_extra"
     * extra, and showPendingDialog puts it back to -1 each time it gets past its early return, so
     * one broadcast leads to at most one dialog.
     */
    private int backType = -1;
    private boolean isPaused = false;
    private ShortCutReceiver shortCutReceiver;
    public AlertDialog dialog;
    /**
     * Starts empty; onCreate replaces it with the full permission list on Android M and above, on
     * every launch after the first.
     */
    private String[] permissions = new String[]{};
    private View floatView;
    private NXInterstitialAD interstitialAd;
    private static int sRequestCount = 1;
    private boolean isExiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTaskUtils.applyTaskDescription(this);

        setContentView(R.layout.activity_main);
        // Read once and reused below both for the debug log and for deciding whether to show the
        // hidden notifications.
        boolean isNotificationEnable = AppTaskUtils.isNotificationAccessEnabled(this);
        //toggle service when notification permission granted
        if (AppTaskUtils.isNotificationAccessEnabled(this)) {
            NotificationMonitor.toggleNotificationListenerService(this);
        }

        AdReporter.getInstance().init(getApplicationContext());
        AdReporter.getInstance().initWithKey(getApplicationContext(), null);

        //lockscreen
        LockScreenManager.getInstance().reset();
        LockScreenManager.getInstance().setEnabled(true);

        //coinad
        ReportHelper.reportSelfFirstStart(getApplicationContext());

        //report
        ReportHelper.reportFunc(getApplicationContext(), "home_show");

        // On Android M and above, this requests its own smaller set on the first launch. Later
        // launches ask for the set below, which holds it, because only one request may be active.
        long firstStartTime = AppConfig.getInstance(this).getFirstStartTime();
        if (firstStartTime == 0) {
            requestStartupPermissions();
        }
        if (DebugConfig.enabled) {
            Log.d(TAG, "isNotificationEnable:" + isNotificationEnable);
        }
        if (isNotificationEnable) {
            NotificationHelper.showHiddenNotifications(this);
        }
        fragmentManager = getSupportFragmentManager();

        // The overlay prompt appears at most once. Only when the function limit is off and no
        // float time is stored does the code show the dialog (if overlay permission is missing),
        // and it then stamps the time. Because the stamp is written whether or not the dialog was
        // shown, later launches never reach this block again.
        if (!FuncLimitChecker.checkFunctionLimited(this)) {
            if (AppConfig.getInstance(this).getFloatTime() == 0) {
                if (!FloatWindowManager.getInstance().checkOverlayPermission(this)) {
                    DialogHelper.getInstance().showFloatPermissionDialog(this);
                }

                AppConfig.getInstance(this).setFloatTime(System.currentTimeMillis());
            }
        }


        // On the first launch the current time is stored as the first-start time, which
        // updateOptimizeStats uses as day zero. initViews runs after this line, so a first launch
        // displays the one-day text.
        if (firstStartTime == 0) {
            ReportHelper.reportFunc(this, "guide_hover");

            AppConfig.getInstance(this).setFirstStartTime(System.currentTimeMillis());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE
                };
                // Only permissions still denied are requested, under request code 100. If every
                // one is already granted, the list is empty and no request is made.
                List<String> mPermissionList = getDeniedPermissions(this, permissions);
                if (mPermissionList.size() > 0) {
                    //有权限没有通过，需要申请
                    ActivityCompat.requestPermissions(this,
                            mPermissionList.toArray(new String[mPermissionList.size()]), 100);
                }
            }
        }

        // initViews must run before handleIntentAction. That method reads homeFragment and may
        // call radioGroup.check, and both are set up in initViews.
        initViews();
        registerReceivers();

        handleIntentAction(getIntent());

        initInterstitialAd();

        // The update need is checked on a worker thread. If an update is needed, the code posts
        // back to the main thread to call checkForUpdate(false), which starts a second background
        // task to fetch version details before any dialog is shown.
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean isNew = UpdateChecker.getInstance(MainActivity.this)
                        .isNeedUpdate(MainActivity.this);

                if (isNew) {
                    checkNetworkState();

                    TaskExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // By the time the posted runnable runs, the activity may already be
                            // closing; this returns early so no dialog is built on a finishing
                            // activity.
                            if (isFinishing()) {
                                return;
                            }
                            checkForUpdate(false);
                        }
                    });
                } else {
                    checkNetworkState();
                }
            }
        });

        PushManager.getInstance().init(this);
        PushManager.getInstance().init(this, "YOUR_APP_ID", "YOUR_APP_KEY");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (DebugConfig.enabled) {
            Log.d(TAG, "1111onActivityResult requestCode:" + requestCode);
        }
        if (requestCode == 100) {
            if (AppTaskUtils.isNotificationAccessEnabled(this)) {
                // Only reached when notification access is enabled at the moment the result
                // arrives; otherwise neither the event nor the shortcut happens, but the ad below
                // still runs.
                com.ixdazo.app.booster.settings.ReportHelper.reportEvent(this, "BOOSTER_wx_redpack_success");
                AppUtils.addShortcut(this);
            }


            if (DebugConfig.enabled) {
                Log.d(TAG, "onActivityResult requestCode:" + requestCode);
            }

            NXFullScreenVideoAD mMpTreasureBoxVideo = new NXFullScreenVideoAD(this, "main");
            mMpTreasureBoxVideo.setAdListener(new NXVideoADListener() {
                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onVideoComplele() {

                }

                @Override
                public void onVideoBarClicked() {

                }

                @Override
                public void onVideoSkip() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onLoadFail() {

                }

                @Override
                public void onLoadSuccess() {
                }
            });

            if (!FuncLimitChecker.checkFunctionLimited(this)) {
                mMpTreasureBoxVideo.fill();
                mMpTreasureBoxVideo.show(this);
            }
        }
        if (requestCode == 99) {
            NXFullScreenVideoAD mMpTreasureBoxVideo = new NXFullScreenVideoAD(this, "main");
            mMpTreasureBoxVideo.setAdListener(new NXVideoADListener() {
                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onVideoComplele() {

                }

                @Override
                public void onVideoBarClicked() {

                }

                @Override
                public void onVideoSkip() {

                }

                // Closing, erroring and failing to load all lead to showPendingDialog, so the
                // pending backType is handled whichever way the ad ends. The show and click
                // callbacks do nothing.
                @Override
                public void onAdClosed() {
                    showPendingDialog();
                }

                @Override
                public void onError() {
                    showPendingDialog();
                }

                @Override
                public void onLoadFail() {
                    showPendingDialog();
                }

                @Override
                public void onLoadSuccess() {
                }
            });
            if (!FuncLimitChecker.checkFunctionLimited(this)) {
                mMpTreasureBoxVideo.fill();
                mMpTreasureBoxVideo.show(this);
            }
        }


    }


    private void checkNetworkState() {
        boolean isConnected = ActivityUtils.isNetworkConnected(this);
        if (!isConnected) {
            return;
        }

    }

    /**
     * Returns a new list of the permissions reported as denied, in the same order as the input
     * array; an empty array yields an empty list. The closing log line runs whether or not
     * anything was denied.
     */
    public List<String> getDeniedPermissions(Context context, String[] mPermissions) {
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : mPermissions) {
            if (isPermissionDenied(context, permission)) {
                Logger.log(TAG, permission + "-------没有开启权限");
                mPermissionList.add(permission);
            }
        }
        Logger.log("TAG", "mPermission-------权限已开启");
        return mPermissionList;
    }

    /**
     * Compares only against PERMISSION_DENIED, so any other result from checkSelfPermission counts
     * as not denied.
     */
    private static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The null check creates the ad object once per activity instance. When the function limit is
     * on, the object still exists but is never filled.
     */
    private void initInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = new NXInterstitialAD(this, "main");
            if (!FuncLimitChecker.checkFunctionLimited(this)) {
                interstitialAd.fill(this);
            }
        }
    }


    /**
     * Called from onCreate and from onNewIntent. Each call first resets the home fragment's click
     * flag and interstitial, then has it load a new one. The action is compared with the package
     * name plus a suffix: for a package named p, "p.BOOST_CLEAN" opens the junk cleaner. Feature
     * screens start with request code 99, so returning from them goes through the video ad path in
     * onActivityResult. A null action matches none of the checks.
     */
    private void handleIntentAction(Intent intent) {
        String action = intent.getAction();
        if (DebugConfig.enabled) {
            Log.d(TAG, "notification action:" + action);
        }

        if (homeFragment != null) {
            homeFragment.clickEnabled = true;
            homeFragment.interstitialAd = null;
            homeFragment.loadInterstitialAd();
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_CLEAN")) {
            Intent cleanIntent = new Intent(this, JunkCleanActivity.class);
            startActivityForResult(cleanIntent, 99);
        }
        if (action != null && action.equals(getPackageName() + ".BOOST_BATTERY")) {
            Intent batteryIntent = new Intent(this, BatterySaverActivity.class);
            startActivityForResult(batteryIntent, 99);
        }
        if (action != null && action.equals(getPackageName() + ".BOOST_MEMBOOST")) {
            Intent boostIntent = new Intent(this, MemBoostActivity.class);
            startActivityForResult(boostIntent, 99);
        }
        if (action != null && action.equals(getPackageName() + ".BOOST_CPUCOOL")) {
            Intent cpuCoolIntent = new Intent(this, CpuCoolActivity.class);
            startActivityForResult(cpuCoolIntent, 99);
        }
        if (action != null && action.equals(getPackageName() + ".BOOST_MAIN")) {
            // Checking the home button fires onCheckedChanged, which unlocks the drawer and moves
            // the pager to page 0.
            radioGroup.check(R.id.home_btn);
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_NOTIFICATION")) {
            Intent cleanIntent = new Intent(this, NotiManagerActivity.class);
            startActivityForResult(cleanIntent, 99);
        }
    }

    /**
     * The clean receiver listens on a fixed action string. The back receiver listens on the
     * package name with "BACK_ACTION" appended and no separator, so package p gives
     * "pBACK_ACTION"; BackActionReceiver rebuilds exactly that string to compare. Senders must use
     * the same form. Both receivers are unregistered in onDestroy.
     */
    private void registerReceivers() {
        cleanReceiver = new CleanReceiver();
        IntentFilter intentFilter = new IntentFilter("master.app.boostmaster.clean");
        registerReceiver(cleanReceiver, intentFilter);

        backReceiver = new BackActionReceiver();
        IntentFilter filter = new IntentFilter(getPackageName() + "BACK_ACTION");
        registerReceiver(backReceiver, filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Sends an intent delivered to this existing instance through the same action handling as
        // the launch intent, so notification actions work whether or not the activity was already
        // running.
        handleIntentAction(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered only if its field was assigned; unregistering one that was
        // never registered would throw.
        super.onDestroy();
        if (cleanReceiver != null) {
            unregisterReceiver(cleanReceiver);
        }

        if (backReceiver != null) {
            unregisterReceiver(backReceiver);
        }

        if (shortCutReceiver != null) {
            unregisterReceiver(shortCutReceiver);
        }
        if (DebugConfig.enabled) {
            Log.d(TAG, "onDestroy");
        }
    }


    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_content);
        drawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //block touch event
            }
        });


        updateOptimizeStats();

        SystemUiHelper.applyStatusBar(this, null);

        RelativeLayout myDeviceStatusButton = findViewById(R.id.my_device_status);
        myDeviceStatusButton.setOnClickListener(this);
        RelativeLayout notificationButton = findViewById(R.id.notification_clean_btn);
        notificationButton.setOnClickListener(this);
        LinearLayout settingBtn = findViewById(R.id.setting_btn);
        settingBtn.setOnClickListener(this);
        LinearLayout aboutBtn = findViewById(R.id.about_btn);
        aboutBtn.setOnClickListener(this);
        RelativeLayout upgradeBtn = findViewById(R.id.upgrade_btn);
        upgradeBtn.setOnClickListener(this);
        permissionBtn = findViewById(R.id.permission_btn);
        permissionBtn.setOnClickListener(this);


        viewPager = findViewById(R.id.main_content);
        // Keeps one page on each side of the current page alive, so neighbouring fragments are not
        // recreated on every swipe.
        viewPager.setOffscreenPageLimit(1);
        frameLayout = findViewById(R.id.frame_content);
        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        homeFragment = new MainpageFragment();

        // When the function limit is on, the permission and upgrade entries in the drawer are
        // removed from the layout.
        if (!FuncLimitChecker.checkFunctionLimited(this)) {
            permissionBtn.setVisibility(View.VISIBLE);
            upgradeBtn.setVisibility(View.VISIBLE);

        } else {
            permissionBtn.setVisibility(View.GONE);
            upgradeBtn.setVisibility(View.GONE);
        }

        Button lookBtn = findViewById(R.id.btn_look);
        Button videoBtn = findViewById(R.id.btn_video);
        lookGuide = new GuideHighlight(this);
        videoGuide = new GuideHighlight(this);


        //coinad
        Fragment fragment = new NXKSContentAD(getApplicationContext()).getFragment();
        toolsFragment = new ToolsFragment();
        ContentFragment contentFragment = new ContentFragment();
        fragments.clear();
        fragments.add(homeFragment);
        fragments.add(contentFragment);
        fragments.add(toolsFragment);
        fragments.add(fragment);
        CoinAD.init(getApplication());


        RadioButton lookBtn2 = findViewById(R.id.scratch_btn);
        RadioButton videoBtn2 = findViewById(R.id.look_video_btn);

        // When the function limit is on, the whole bottom bar is hidden. Otherwise it uses four
        // weight slots. The plain look and video buttons are made invisible rather than gone, so
        // they keep their layout space and can still serve as the anchors the guide badges are
        // bound to. The radio buttons take their visible place.
        if (FuncLimitChecker.checkFunctionLimited(this)) {
            radioGroup.setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);

            radioGroup.setWeightSum(4);
            lookBtn.setVisibility(View.INVISIBLE);
            videoBtn.setVisibility(View.INVISIBLE);

            lookGuide.setVisibility(View.VISIBLE);
            lookBtn2.setVisibility(View.VISIBLE);
            videoBtn2.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.button_group)).setWeightSum(4);
            // The horizontal badge offset is one seventh of the real screen width minus 10. On a
            // 1080-pixel-wide screen, x is 154, so the offset is 144. nextInt(11) gives a badge
            // number from 0 to 10.
            int x = AppUtils.getRealScreenWidth() / 7;
            int randomH = new Random().nextInt(11);
            lookGuide.bindTarget(lookBtn).setNumber(randomH).setGravity(Gravity.START | Gravity.TOP).setGravityOffset(x - 10, 0, false).setShowShadow(false);
            videoGuide.bindTarget(videoBtn).setNumber(new Random().nextInt(11)).setGravity(Gravity.START | Gravity.TOP).setGravityOffset(x - 10, 0, false).setShowShadow(false);
        }


        pagerAdapter = new MainPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Reports a tab event for page indexes 0 to 3. Any other index reports nothing.
            @Override
            public void onPageSelected(int i) {
                if (DebugConfig.enabled) {
                    Log.d(TAG, "onPageSelected i:" + i);
                }

                if (i == 0) {
                    com.ixdazo.app.booster.settings.ReportHelper.reportEvent(MainActivity.this, "BOOSTER_BottomTabbar_home_click");
                } else if (i == 1) {
                    com.ixdazo.app.booster.settings.ReportHelper.reportEvent(MainActivity.this, "BOOSTER_BottomTabbar_kk_click");
                } else if (i == 2) {
                    com.ixdazo.app.booster.settings.ReportHelper.reportEvent(MainActivity.this, "main_video_show");
                } else if (i == 3) {
                    com.ixdazo.app.booster.settings.ReportHelper.reportEvent(MainActivity.this, "BOOSTER_BottomTabbar_tool_click");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Shows elapsed days and saved space. Days are whole 86,400,000 ms periods since the first
     * start, plus one. For a first start 36 hours ago, 129,600,000 / 86,400,000 is 1, so the text
     * shows 2 days; under 24 hours, the one-day text is used. A stored save space of 0 is replaced
     * by a random value in [10000, 20000), which is then stored, so later calls show the same
     * figure. Called from initViews and CleanReceiver.
     */
    private void updateOptimizeStats() {
        TextView textView = findViewById(R.id.optimize_time);
        Typeface type = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
        textView.setTypeface(type);

        TextView trashView = findViewById(R.id.free_trash);
        trashView.setTypeface(type);

        long firstOpenTime = AppConfig.getInstance(this).getFirstStartTime();
        int optimizeDays = (int) ((System.currentTimeMillis() - firstOpenTime) / (3600 * 1000 * 24)) + 1;
        //computed day should be more than 1
        if (optimizeDays == 1) {
            textView.setText(getResources().getString(R.string.one_day));
        } else {
            textView.setText(String.format(getResources().getString(R.string.days), "" + optimizeDays));
        }

        long saveSpace = AppConfig.getInstance(this).getSaveSpace();
        if (saveSpace == 0) {
            saveSpace = (long) (Math.random() * 10000 + 10000);
            AppConfig.getInstance(this).setSaveSpace(saveSpace);
        }

        if (DebugConfig.enabled) {
            Log.d(TAG, "optimized time days:" + optimizeDays + ",saveSpace:" + saveSpace);
        }
        trashView.setText(SizeFormatter.formatSize(saveSpace));

    }


    /**
     * Everything here, super.onResume included, is inside one try block, so any exception is
     * printed instead of propagating.
     */
    @Override
    protected void onResume() {
        isPaused = false;
        try {

            if (DebugConfig.enabled) {
                Log.d(TAG, "onResume mBackType:" + backType);
            }
            super.onResume();

            // Runs on every resume, so a permission granted in another screen is reported when the
            // user comes back.
            reportPermissionStatus();

            //add float window when overlay permission granted
            if (FloatWindowManager.getInstance().checkOverlayPermission(this)) {
                // Each resume with overlay permission inflates a fresh view and builds a 1-by-1
                // float window at (1, 1), set to show on the desktop.
                floatView = LayoutInflater.from(this).inflate(R.layout.float_p, null, false);
                FloatWindow.with(getApplicationContext()).setView(floatView).setWidth(1).setHeight(1).setX(1).setY(1).setDesktopShow(true).build();
            }

            // Once every permission PermissionChecker checks is granted, the drawer's permission
            // entry is hidden and the home fragment refreshes its own button. Otherwise the entry
            // is shown, unless the function limit is on.
            if (PermissionChecker.hasAllPermissions(this)) {
                permissionBtn.setVisibility(View.GONE);

                if (homeFragment != null) {
                    homeFragment.refreshPermissionButton();
                }
            } else {
                if (!FuncLimitChecker.checkFunctionLimited(this)) {
                    permissionBtn.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * backType names the feature whose screen sent the back broadcast. The candidates are the
     * other features whose last-run time is more than 300,000 ms (5 minutes) ago. Judging by the
     * timestamps checked, 5 is clean, 6 is boost, 7 is CPU and 8 is battery, and types 9 to 11
     * consider all four. Example: for backType 6, if cleaning ran 10 minutes ago, the CPU 2
     * minutes ago, and battery saving never (timestamp 0), the list is [5, 8]. An unknown type
     * leaves the list empty.
     */
    private void showPendingDialog() {
        if (backType == -1) {
            return;
        }
        List<Integer> dialogList = new ArrayList<>();
        switch (backType) {
            case 5:
                if (System.currentTimeMillis() - AppConfig.getInstance(this).getLastBoostedTime() > 5 * 60 * 1000) {
                    dialogList.add(6);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getCpuLastClean() > 5 * 60 * 1000) {
                    dialogList.add(7);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getBatterySave() > 5 * 60 * 1000) {
                    dialogList.add(8);
                }
                break;
            case 7:
                if (System.currentTimeMillis() - AppConfig.getInstance(this).getLastCleanedTime() > 5 * 60 * 1000) {
                    dialogList.add(5);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getLastBoostedTime() > 5 * 60 * 1000) {
                    dialogList.add(6);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getBatterySave() > 5 * 60 * 1000) {
                    dialogList.add(8);
                }
                break;
            case 6:
                if (System.currentTimeMillis() - AppConfig.getInstance(this).getLastCleanedTime() > 5 * 60 * 1000) {
                    dialogList.add(5);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getCpuLastClean() > 5 * 60 * 1000) {
                    dialogList.add(7);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getBatterySave() > 5 * 60 * 1000) {
                    dialogList.add(8);
                }
                break;
            case 8:
                if (System.currentTimeMillis() - AppConfig.getInstance(this).getLastCleanedTime() > 5 * 60 * 1000) {
                    dialogList.add(5);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getLastBoostedTime() > 5 * 60 * 1000) {
                    dialogList.add(6);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getCpuLastClean() > 5 * 60 * 1000) {
                    dialogList.add(7);
                }
                break;
            case 9:
            case 10:
            case 11:
                if (System.currentTimeMillis() - AppConfig.getInstance(this).getLastCleanedTime() > 5 * 60 * 1000) {
                    dialogList.add(5);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getCpuLastClean() > 5 * 60 * 1000) {
                    dialogList.add(7);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getBatterySave() > 5 * 60 * 1000) {
                    dialogList.add(8);
                }

                if (System.currentTimeMillis() - AppConfig.getInstance(this).getLastBoostedTime() > 5 * 60 * 1000) {
                    dialogList.add(6);
                }
                break;

        }

        int length = dialogList.size();
        // No candidate qualifies, so the pending type is cleared without showing anything.
        if (length == 0) {
            backType = -1;
            return;
        }
        // Math.random() is in [0, 1), so index ranges from 0 to length minus 1; with two
        // candidates it is 0 or 1.
        int index = (int) (Math.random() * length);

        final int popupType = dialogList.get(index);

        dialog = DialogHelper.getInstance().showContinueBoostDialog(this, popupType, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (popupType) {
                    default:
                        break;
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        // Cleared after showing, so a later ad close without a new broadcast returns at the early
        // -1 check.
        backType = -1;
    }

    /**
     * Drawer entries that open screens use request code 99 and close the drawer, so returning goes
     * through the video ad path. The upgrade entry runs a user-started update check, the banner
     * entry only reports, and the drawer icon opens the drawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_device_status:
                com.ixdazo.app.booster.settings.ReportHelper.reportEvent(this, "BOOSTER_leftMenu_device_click");

                Intent memIntent = new Intent(this, DeviceInfoActivity.class);
                startActivityForResult(memIntent, 99);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.notification_clean_btn:
                com.ixdazo.app.booster.settings.ReportHelper.reportEvent(this, "BOOSTER_leftMenu_notify_click");

                Intent notiCleanIntent = new Intent(this, NotiManagerActivity.class);

                startActivityForResult(notiCleanIntent, 99);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.upgrade_btn:
                com.ixdazo.app.booster.settings.ReportHelper.reportEvent(this, "BOOSTER_leftMenu_update_click");

                drawerLayout.closeDrawer(Gravity.START);
                checkForUpdate(true);
                break;
            case R.id.hot_activities:
                com.ixdazo.app.booster.settings.ReportHelper.reportEvent(this, "BOOSTER_home_banner_click");
                break;
            case R.id.permission_btn:
                drawerLayout.closeDrawer(Gravity.START);
                Intent permissionIntent = new Intent(this, PermissionActivity.class);

                startActivityForResult(permissionIntent, 99);

                break;
            case R.id.open_drawer_icon:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.setting_btn:

                Intent intent = new Intent(this, SettingsActivity.class);

                startActivityForResult(intent, 99);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.about_btn:
                // Reuses the intent variable declared in the setting case. All cases of a Java
                // switch share one scope, and it is assigned here before use.
                intent = new Intent(this, AboutActivity.class);
                startActivityForResult(intent, 99);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.purse_layout:
                com.ixdazo.app.booster.settings.ReportHelper.reportEvent(this, "BOOSTER_Home_coin_click");
                viewPager.setCurrentItem(4);
                break;
            case R.id.withdrawable_layout:
                com.ixdazo.app.booster.settings.ReportHelper.reportEvent(this, "BOOSTER_Home_cashout_click");
                viewPager.setCurrentItem(4);
                break;
        }
    }

    /**
     * On a worker thread, compares the remote version code with the installed one. If the remote
     * code is higher, it fetches the update details there too, then shows an UpdateDialog on the
     * main thread unless the activity is finishing. Otherwise it posts a "current version is
     * newest" toast on the main thread.
     */
    private void checkForUpdate(boolean isByUser) {
        if (DebugConfig.enabled) {
            Log.d(TAG, "update.start");
        }
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                UpdateChecker checker = UpdateChecker.getInstance(MainActivity.this);
                int code = checker.fetchVersionCode(MainActivity.this);

                //current code is less then the newest version
                if (code > AppUtils.getVersionCode(MainActivity.this)) {

                    final UpdateInfo down = UpdateChecker.getInstance(MainActivity.this).fetchUpdateInfo();
                    if (DebugConfig.enabled) {
                        Log.d(TAG, "down:" + down);
                    }

                    TaskExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity.this == null || MainActivity.this.isFinishing()) {
                                return;
                            }
                            com.ixdazo.app.booster.settings.ReportHelper.reportEvent(MainActivity.this, "BOOSTER_upgrade_new_version_show");

                            UpdateDialog dialog = new UpdateDialog(MainActivity.this, down);
                            dialog.show();

                            //coinad
                            ReportHelper.reportFunc(MainActivity.this, "upgrade_new_version_show");
                        }
                    });
                } else {
                    TaskExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, R.string.current_version_is_newest, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }

    /**
     * Only the matching action is handled. The type defaults to -1 when the extra is absent, which
     * leaves nothing pending, and a notification is posted. The dialog itself waits until the next
     * video ad ends and calls showPendingDialog.
     */
    public class BackActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String specifiedAction = context.getPackageName() + "BACK_ACTION";
            if (DebugConfig.enabled) {
                Log.d(TAG, "receive action:" + action + ",specifiedAction:" + specifiedAction);
            }
            if (action.equals(specifiedAction)) {
                backType = intent.getIntExtra("type_extra", -1);

                NotificationHelper.sendNotification(context);

            }
        }
    }


    /**
     * Reads the activity's live fragments list. FragmentPagerAdapter keeps fragments it has
     * created in the FragmentManager, so getItem is only asked for a page whose fragment is not
     * already there.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    /**
     * The home refresh is wrapped on its own, so a failure there still lets the stored stats be
     * re-read and redisplayed.
     */
    class CleanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (homeFragment != null) {
                try {
                    homeFragment.refreshCleanState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateOptimizeStats();
        }
    }

    /**
     * overridePendingTransition takes effect when called right after starting an activity.
     * Overriding both start methods gives every screen launched from here, including those from
     * onClick and handleIntentAction, the same slide animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    /**
     * Each tab sets the drawer lock: home unlocks it, and the other tabs lock it closed, so the
     * drawer only opens from home. On the tool, video and scratch tabs, if the network is down,
     * the error dialog's button checks home again, which re-enters this method and returns to page
     * 0.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        final RadioButton homeButton = findViewById(R.id.home_btn);
        if (DebugConfig.enabled) {
            Log.d(TAG, "onCheckedChanged checkedId:" + checkedId + "," + homeButton.isChecked());
        }
        switch (checkedId) {
            case R.id.home_btn:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                viewPager.setCurrentItem(0);

                ReportHelper.reportFunc(this, "home_show");
                break;
            case R.id.tool_btn:
                // This tab moves the pager to index 1, the content page. Both this early return
                // and the break end the method.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                viewPager.setCurrentItem(1);
                if (!ActivityUtils.isNetworkConnected(this)) {
                    DialogHelper.getInstance().showNetworkErrorDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            homeButton.setChecked(true);
                        }
                    });
                    return;
                }
                break;
            case R.id.look_video_btn:
                videoGuide.hide(false);
                com.ixdazo.app.booster.settings.ReportHelper.reportEvent(this, "BOOSTER_BottomTabbar_video_click");
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                viewPager.setCurrentItem(3);
                ReportHelper.reportFunc(this, "video_show");
                if (!ActivityUtils.isNetworkConnected(this)) {
                    DialogHelper.getInstance().showNetworkErrorDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            homeButton.setChecked(true);
                        }
                    });
                }
                break;
            case R.id.scratch_btn:
                lookGuide.hide(false);
                com.ixdazo.app.booster.settings.ReportHelper.reportEvent(this, "BOOSTER_BottomTabbar_look_click");
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                // Before leaving home, the home page's color animation is paused. This relies on
                // index 0 of fragments being a MainpageFragment.
                MainpageFragment fragment = (MainpageFragment) fragments.get(0);
                fragment.pauseColorAnimator();

                viewPager.setCurrentItem(2);

                ReportHelper.reportFunc(this, "kk_show");
                // If the home button reports itself checked, the network check below is skipped.
                if (homeButton.isChecked()) {
                    return;
                }
                if (!ActivityUtils.isNetworkConnected(this)) {
                    DialogHelper.getInstance().showNetworkErrorDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            homeButton.setChecked(true);
                        }
                    });
                }


                break;
        }
    }

    /**
     * Back is handled in order. First the tools page's child fragment may consume it. Then, if a
     * tab other than home is selected, back switches to home through onCheckedChanged. Only on
     * home does it show the exit dialog. toolsFragment is set in initViews, so this relies on
     * initViews having run.
     */
    @Override
    public void onBackPressed() {
        if (toolsFragment.childFragment != null && toolsFragment.childFragment.onBackPressed()) {
            return;
        }



        if (radioGroup.getCheckedRadioButtonId() != R.id.home_btn) {
            radioGroup.check(R.id.home_btn);

            return;
        } else {
            //show exit dialog, exit
            showExitDialog();
        }
    }

    /**
     * Show the exit dialog
     */
    private void showExitDialog() {
        // The elapsed time since the last exit is computed only for the debug log; it does not
        // change whether the dialog appears.
        long lastExitTime = AppConfig.getInstance(this).getLastExitTime();
        long duration = System.currentTimeMillis() - lastExitTime;
        if (DebugConfig.enabled) {
            Log.d(TAG, "showExitDialog lastExitTime:" + lastExitTime + ",duration:" + duration);
        }

        com.ixdazo.app.booster.settings.ReportHelper.reportEvent(this, "BOOSTER_quit_popup_show");

        // Only the quit button finishes the activity. Dismissing the dialog does nothing, so the
        // user stays on the main screen.
        DialogHelper.getInstance().showExitDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.ixdazo.app.booster.settings.ReportHelper.reportEvent(MainActivity.this, "BOOSTER_quit_2popup_quit_click");
                finish();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Every finish goes through here, including the one from the exit dialog. It first closes the
     * current TimingTaskActivity if that one is still alive, then clears BoostApplication.sReady
     * before the normal finish.
     */
    @Override
    public void finish() {
        if (TimingTaskActivity.currentActivity != null && !TimingTaskActivity.currentActivity.isFinishing()) {
            TimingTaskActivity.currentActivity.finish();
        }

        BoostApplication.sReady = false;
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        if (DebugConfig.enabled) {
            Log.d(TAG, "onPause");
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (DebugConfig.enabled) {
            Log.d(TAG, "onStop");
        }

        // The stop time and the exit time are set from two separate currentTimeMillis calls.
        // showExitDialog later measures its duration from the exit time.
        AppConfig.getInstance(this).setLastStopTime(System.currentTimeMillis());
        AppConfig.getInstance(this).setLastExitTime(System.currentTimeMillis());
    }

    /**
     * Both handlers take a single View and are public, which is the form a layout's onClick
     * attribute requires.
     */
    public void showLock(View view) {
        LockScreenManager.getInstance().show();
    }

    /**
     * Repeats the lock-screen reset and enable done in onCreate, then asks again for the startup
     * permissions.
     */
    public void switchLock(View view) {
        LockScreenManager.getInstance().reset();
        LockScreenManager.getInstance().setEnabled(true);
        requestStartupPermissions();
    }

    /**
     * Asks for three permissions under request code 1001. The call is limited to Android M and
     * above because Activity.requestPermissions only exists from that level. Unlike the
     * later-launch request in onCreate, it does not filter out permissions already granted.
     */
    public void requestStartupPermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1001);
        }
    }


    /**
     * Reports each of eight permission grants once. The first time a check passes and its key is
     * missing from the stored set, the event is reported and the key added. index counts the keys
     * newly added, and the set is written back only when it is above 0. Example: storage and
     * location newly granted with the rest already recorded gives index 2, so the set is saved. A
     * key is never removed, so a permission that is revoked and granted again is not reported
     * twice.
     */
    private void reportPermissionStatus() {
        Set<String> authKeys = AppConfig.requireInstance().getPermissionKeys();
        final String KEY_AUTH_BG = "auth_bg";
        final String KEY_AUTH_HOVER = "auth_hover";
        final String KEY_AUTH_USAGE = "auth_usage";
        final String KEY_AUTH_STORAGE = "auth_storage";
        final String KEY_AUTH_POSITION = "auth_position";
        final String KEY_AUTH_AUTO = "auth_auto";
        final String KEY_AUTH_NOTIFICATION = "auth_notification";
        final String KEY_AUTH_ADDRESSBOOK = "auth_addressbook";
        int index = 0;
        if (NotificationUtil.hasBackgroundPermission()) {
            if (!authKeys.contains(KEY_AUTH_BG)) {
                ReportHelper.reportFunc(this, "auth_bg");
                authKeys.add(KEY_AUTH_BG);
                index += 1;
            }
        }

        //overlay float window
        if (FloatWindowManager.getInstance().checkOverlayPermission(this)) {
            if (!authKeys.contains(KEY_AUTH_HOVER)) {
                ReportHelper.reportFunc(this, "auth_hover");
                authKeys.add(KEY_AUTH_HOVER);
                index += 1;
            }
        }

        AppTaskUtils.getInstance(this);
        if (AppTaskUtils.isUsageStatsGranted(this)) {
            if (!authKeys.contains(KEY_AUTH_USAGE)) {
                ReportHelper.reportFunc(this, "auth_usage");
                authKeys.add(KEY_AUTH_USAGE);
                index += 1;
            }
        }

        //external storage access
        if (!isPermissionDenied(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (!authKeys.contains(KEY_AUTH_STORAGE)) {
                ReportHelper.reportFunc(this, "auth_storage");
                authKeys.add(KEY_AUTH_STORAGE);
                index += 1;
            }
        }

        //location access
        if (!isPermissionDenied(this, "android.permission.ACCESS_FINE_LOCATION")) {
            if (!authKeys.contains(KEY_AUTH_POSITION)) {
                ReportHelper.reportFunc(this, "auth_position");
                authKeys.add(KEY_AUTH_POSITION);
                index += 1;
            }
        }

        //auto start
        if (PermissionChecker.isBatteryOptimizationIgnored(this)) {
            if (!authKeys.contains(KEY_AUTH_AUTO)) {
                ReportHelper.reportFunc(this, "auth_auto");
                authKeys.add(KEY_AUTH_AUTO);
                index += 1;
            }
        }

        // Below Android O (API 26), phone-state access counts as granted without a check. The
        // notification key needs both call-log access and phone-state access. Example: on API 25
        // with call log granted, fullNotification is true whatever READ_PHONE_STATE's state.
        boolean phoneStatePermitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        boolean contactsPermitted = !isPermissionDenied(this, "android.permission.READ_CONTACTS");
        boolean callLogPermitted = !isPermissionDenied(this, "android.permission.READ_CALL_LOG");
        boolean phoneStateAccess = phoneStatePermitted || !isPermissionDenied(this, "android.permission.READ_PHONE_STATE");
        boolean fullNotification = callLogPermitted && phoneStateAccess;
        //call log and phone state access
        if (fullNotification && !authKeys.contains(KEY_AUTH_NOTIFICATION)) {
            ReportHelper.reportFunc(this, "auth_notification");
            authKeys.add(KEY_AUTH_NOTIFICATION);
            index += 1;
        }

        //contacts
        if (contactsPermitted) {
            if (!authKeys.contains(KEY_AUTH_ADDRESSBOOK)) {
                ReportHelper.reportFunc(this, "auth_addressbook");
                authKeys.add(KEY_AUTH_ADDRESSBOOK);
                index += 1;
            }
        }



        // Skipping the write when nothing was added avoids storing an unchanged set on every
        // resume.
        if (index > 0) {
            AppConfig.requireInstance().setPermissionKeys(authKeys);
        }
    }
}
