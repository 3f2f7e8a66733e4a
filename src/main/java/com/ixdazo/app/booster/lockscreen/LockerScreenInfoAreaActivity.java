/*
 * Full-screen locker shown over the lock screen: it displays the clock, date, charging state, an
 * info area and an ad, and it closes when the content is swiped right far enough, when a call
 * rings or is active, or when the unlock broadcast arrives. onCreate configures the window,
 * registers the phone-state and system-dialog receivers, builds the views and starts a one-second
 * clock loop on a main-thread Handler. Battery updates arrive through BatteryMonitor and are
 * applied on the main thread. onPause schedules a delayed check that may hand over to another
 * activity and close this one, and onDestroy undoes the registrations.
 */
package com.ixdazo.app.booster.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.AnalyticsSender;
import com.nx.sdk.coinad.activity.ActivityMonitor;
import com.nx.sdk.coinad.activity.CommonEraserActivity;
import com.nx.sdk.coinad.ad.NXExpressAD;
import com.nx.sdk.coinad.listener.NXADListener;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.settings.ReportHelper;
import com.ixdazo.app.booster.sphelper.ProviderSpHelper;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.ui.BaseActivity;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.DeviceUtils;
import com.ixdazo.app.booster.util.Logger;
import com.nxtools.app.cn3.booster.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

@SuppressWarnings("deprecation")
public class LockerScreenInfoAreaActivity extends BaseActivity implements BatteryMonitor.BatteryListener {
    private static final String TAG = "LockerScreenInfoAreaActivity";

    private int tapCountInit = 0;
    /**
     * Set to true the first time the window gains focus and cleared only in onCreate, so it means
     * the window has been focused at least once. The delayed check in onPause reads it from
     * another thread.
     */
    private boolean hasFocus;
    private boolean resumed = false;
    private Rect tempRect = new Rect();
    private Random random = new Random();
    private int touchDownX;
    private int touchDownY;
    private long touchDownTime = 0;

    private View clickArea;

    private View firstScreenView;
    private PopupWindow moreMenu;

    private TextView timeText;
    private TextView weekDayText;
    private ImageView chargingImage;
    private TextView chargeStatusText;

    private SystemDialogReceiver closeReceiver;
    /**
     * Set when the system closes dialogs for the recent-apps button, and cleared on the home key
     * and in onStop.
     */
    private boolean clickedRecentApps;

    private Handler handler;
    private boolean adShown;
    private NXExpressAD adView;
    /**
     * elapsedRealtime of the last resume that refreshed the info area; resumes within 2000 ms of
     * it skip the refresh.
     */
    private long lastResumeTime;
    private InfoAreaView infoArea;
    private boolean infoAreaClicked;
    private PowerManager powerManager;
    private DxDigitalTimeDisplay chargeTimeLeft;

    private ImageView settingsButton;

    private BroadcastReceiver phoneStateReceiver;
    private RelativeLayout bottomSlideLayout;
    /**
     * Latest rightward and upward drag distances in pixels from the touch-down point, compared
     * with the dismiss thresholds on ACTION_UP.
     */
    private int swipeDistance, swipeUpDistance;
    private FrameLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTaskDescription(this);
        super.onCreate(savedInstanceState);
        if (DebugConfig.isDebug()) Log.e(TAG, "LockerScreenActivity onCreate");
        // finish() only marks the activity for closing, so the rest of onCreate still runs, and
        // its receivers are later removed in onDestroy.
        if (isInCall()) {
            finish();
        }
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(null);
        }
        Window window = getWindow();
        hasFocus = false;

        if (window != null) {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            // setShowWhenLocked exists from API 27; older versions need the window flag to show
            // above the lock screen.
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }

            ReportHelper.reportEvent(this, "lockscreen_show");

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.format = PixelFormat.TRANSLUCENT;
            attributes.type = WindowManager.LayoutParams.TYPE_PHONE;
            window.setAttributes(attributes);
        }
        setContentView(R.layout.dg_lockscreen_activity_layout_locker);
        com.nx.sdk.coinad.report.ReportHelper.reportFunc(this, "lockscreen_show");

        // For phone-state broadcasts the current call state is read again, and a ringing or
        // off-hook call closes the locker so the call screen is not covered.
        phoneStateReceiver = new BroadcastReceiver() {
            public boolean outgoingCall;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))//如果是去电
                {
                    outgoingCall = false;
                    String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    Log.i(TAG, "call OUT:" + phoneNumber);
                } else {
                    switch (((TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE)).getCallState()) {
                        case TelephonyManager.CALL_STATE_RINGING:            //来电
                        case TelephonyManager.CALL_STATE_OFFHOOK:            //通话
                            finish();
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneStateReceiver, filter);

        // One receiver object is registered twice: once for closing system dialogs at high
        // priority, and once for the unlock action. The single unregisterReceiver call in
        // onDestroy removes both filters.
        closeReceiver = new SystemDialogReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(closeReceiver, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("action_dg_unlock");
        registerReceiver(closeReceiver, intentFilter);
        LockScreenManager.LockActionListener callback = LockScreenManager.getInstance().getLockActionListener();
        if (callback != null) {
            callback.onScreenShown();
        }
        // The Handler is created on the main thread, so everything posted to it, including the
        // clock loop and battery updates, runs on the main thread.
        handler = new Handler();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        adShown = false;
        initViews();
        // Starts the clock loop right away; it keeps reposting itself until onDestroy clears the
        // handler.
        handler.post(clockTicker);
    }

    /**
     * Ringing and off-hook count as being in a call; idle and any other value do not.
     */
    private boolean isInCall() {
        switch (((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:            //来电
            case TelephonyManager.CALL_STATE_OFFHOOK:            //通话
                return true;
            case TelephonyManager.CALL_STATE_IDLE:
                return false;
        }
        return false;
    }

    private void initViews() {

        contentContainer = findViewById(R.id.lockscreen_cpu_container);
        firstScreenView = View.inflate(this, R.layout.dg_lockscreen_layout_first_screen_area, null);
        contentContainer.addView(firstScreenView);

        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        int screenWidth = AppUtils.getScreenWidth(this);
        // The ad width is the screen width converted by pxToDip, less 30.
        int displayWidth = AppUtils.pxToDip(this, screenWidth) - 30;
        adView = new NXExpressAD(this, displayWidth, TAG);
        adView.setAdListener(new NXADListener() {
            @Override
            public void onADReady() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onLoadSuccess() {

            }

            @Override
            public void onLoadFail() {

            }

            @Override
            public void onError() {

            }
        });
        // The ad is filled into its layout and shown as soon as the views are built; every
        // listener callback is empty.
        adView.fill(adLayout);
        adView.show();

        //中间滑屏解锁区域
        bottomSlideLayout = findViewById(R.id.lock_screen_bottom_slide);
        // Drag-to-unlock: a rightward drag moves the content container with the finger, and
        // lifting the finger either closes the locker or snaps the container back.
        bottomSlideLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug(TAG, "===============" + event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        touchDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.debug(TAG, swipeUpDistance + "=========" + AppUtils.getRealScreenHeight() / 4);
                        // Example: on a 1080 px wide screen the rightward threshold is 432 px, so
                        // a 500 px drag closes the locker. An upward drag counts only on limited
                        // devices, for example more than 600 px on a screen 2400 px tall.
                        if (swipeDistance > AppUtils.getScreenWidth(getApplicationContext()) * 0.4
                                || (DeviceUtils.isDeviceLimited() && swipeUpDistance > AppUtils.getRealScreenHeight() / 4)) {//右边出现<剩余偏离距离
                            dismissLocker();
                            swipeDistance = 0;
                        } else {
                            contentContainer.setX(0);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int diffX = (int) event.getX() - touchDownX;
                        int diffY = (int) event.getY() - touchDownY;
                        // Only rightward movement shifts the container; a leftward drag leaves
                        // both the container and swipeDistance unchanged.
                        if (diffX > 0) {

                            swipeDistance = diffX;
                            int l = contentContainer.getLeft() + diffX;
                            contentContainer.setX(l);
                        }
                        // Upward movement only records its distance; it never moves the view.
                        if (diffY < 0) {
                            swipeUpDistance = Math.abs(diffY);
                        }
                        break;
                    // A cancelled or outside gesture puts the container back at x = 0 without
                    // closing the locker.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        contentContainer.setX(0);
                        break;
                }
                contentContainer.invalidate();
                // Returning true consumes ACTION_DOWN, which is what keeps the later MOVE and UP
                // events of the gesture coming to this listener.
                return true;
            }


        });

        settingsButton = findViewById(R.id.lockscreen_settings);
        TextView labelText = findViewById(R.id.lock_screen_label);
        labelText.setText(getApplicationInfo().loadLabel(getPackageManager()).toString());

        timeText = findViewById(R.id.lock_screen_current_time);
        weekDayText = findViewById(R.id.lock_screen_week_day);
        weekDayText.setTypeface(FontLoader.load(this, 1));
        weekDayText.setText(getDateText());

        chargingImage = findViewById(R.id.Lock_screen_charging_image);
        chargeStatusText = findViewById(R.id.lock_screen_charge_status);
        chargeStatusText.setTextColor(Color.WHITE);
        chargeStatusText.setText("剩余电量");
        chargeStatusText.setTypeface(FontLoader.load(this, 1));
        chargeTimeLeft = findViewById(R.id.lock_screen_charge_time_left);
        chargeTimeLeft.setTextColor(getResources().getColor(R.color.colorWhite));
        clickArea = findViewById(R.id.click_area);
        infoArea = findViewById(R.id.lock_screen_info_area_view);
        // The flag records a click in the info area; onResume clears it on every resume.
        infoArea.setOnClickCallback(new InfoAreaView.OnClickCallback() {
            @Override
            public void onClick(View v) {
                infoAreaClicked = true;
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The settings button toggles the popup: a second tap closes a menu that is
                // showing.
                if (moreMenu != null && moreMenu.isShowing()) {
                    moreMenu.dismiss();
                } else {
                    showMoreMenu();
                }
            }
        });

        // The current status is applied first so the views are correct before the first change
        // event; the listener is removed in onDestroy.
        BatteryMonitor.BatteryStatus status = BatteryMonitor.getInstance(this).getStatus();

        if (status != null) {
            updateBatteryStatus(status);
        }
        BatteryMonitor.getInstance(this).addListener(this);

    }

    private void dismissLocker() {
        finish();
    }

    /**
     * Every closing path in this activity goes through this override, which suppresses the exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (DebugConfig.isDebug()) Log.e(TAG, "onWindowFocusChanged hasFocus:" + hasFocus);
        if (hasFocus) {
            // hasFocus is never set back to false here, so losing focus keeps the earlier true
            // value.
            this.hasFocus = true;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            hasNavigationBar(wm);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (DebugConfig.isDebug()) Log.e(TAG, "LockerScreenActivity onResume");
        if (ConfigFlags.isAnalyticsEnabled()) {
            AnalyticsSender.startSession(this);
        }

        infoAreaClicked = false;

        boolean screenOn = isScreenOn();
        Log.e(TAG, "onResume isScreenOn:" + screenOn);
        // Example: resumes at 10 000 ms and 11 500 ms elapsed are 1500 ms apart, so the second one
        // skips the ad attempt and the refresh. A screen that is off skips them too.
        if (screenOn && SystemClock.elapsedRealtime() - lastResumeTime > 2000) {
            lastResumeTime = SystemClock.elapsedRealtime();
            tryShowAd();
            // The refresh is delayed 400 ms; onDestroy's removeCallbacksAndMessages drops it if
            // the activity goes away first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    infoArea.refresh();
                }
            }, 400);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (DebugConfig.isDebug()) {
            Log.e(TAG, "LockerScreenActivity onPause,ishasFocus:" + hasFocus + ",isResume:" + resumed + ",ActivityMonitor.getname:" + ActivityMonitor.getInstance().getActivityName());
        }
        // Half a second after pausing, on a TaskExecutor thread, the locker checks whether it lost
        // the foreground to something other than the two named activities.
        TaskExecutor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "LockerScreenActivity ThreadPool,ishasFocus:" + hasFocus + ",isResume:" + resumed + ",ActivityMonitor.getname:" + ActivityMonitor.getInstance().getActivityName());
                // All three conditions must hold: the window was focused at some point, the
                // activity has not resumed again within the 500 ms, and the foreground activity
                // name reported by ActivityMonitor matches neither listed name. When they do,
                // CommonEraserActivity starts in a new task without animation and the locker
                // finishes.
                if (hasFocus && !resumed && !ActivityMonitor.getInstance().getActivityName().equals("com.baidu.mobads.AppActivity") && !ActivityMonitor.getInstance().getActivityName().equals("com.ixdazo.app.booster.lockscreen.LockerScreenActivity")) {
                    Intent intent = new Intent(getApplicationContext(), CommonEraserActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
            }
        }, 500);

        if (ConfigFlags.isAnalyticsEnabled()) {
            AnalyticsSender.endSession(this);
        }

        // Drops any pending ad attempt so none runs while the activity is paused.
        handler.removeCallbacks(tryShowAdRunnable);
        if (!adShown) {
            boolean clicked = infoAreaClicked;
        }
    }

    /**
     * Any exception from PowerManager is treated as the screen being off, which makes onResume and
     * tryShowAd do nothing.
     */
    private boolean isScreenOn() {
        boolean screenOn = false;
        try {
            screenOn = powerManager.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenOn;
    }

    private void tryShowAd() {
        boolean screenOn = isScreenOn();
        if (DebugConfig.isDebug()) Log.e(TAG, "tryShowAd, screen on:" + screenOn);
        if (!screenOn) {
            return;
        }
    }

    /**
     * The popup is built once, on first use, and then reused; its switch image reflects the state
     * at build time and is updated on each tap.
     */
    private void showMoreMenu() {
        if (moreMenu == null) {
            LayoutInflater inflater = LayoutInflater.from(LockerScreenInfoAreaActivity.this);
            View rootView = inflater.inflate(R.layout.dg_lockscreen_lock_screen_news_more_menu, (ViewGroup) firstScreenView, false);
            final ImageView switchButton = rootView.findViewById(R.id.setting_switch);
            final LockScreenManager lockManager = LockScreenManager.getInstance();
            boolean on = lockManager.isSwitchOn();
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read before toggling, so the image shows the opposite of the
                    // old value, which is the new state.
                    boolean on = LockScreenManager.getInstance().isSwitchOn();
                    lockManager.toggleSwitch();
                    switchButton.setImageResource(!on ? R.mipmap.dg_lockscreen__lock_screen_ic_switch_on : R.mipmap.dg_lockscreen__lock_screen_ic_switch_off);
                }
            });
            switchButton.setImageResource(on ? R.mipmap.dg_lockscreen__lock_screen_ic_switch_on : R.mipmap.dg_lockscreen__lock_screen_ic_switch_off);
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            moreMenu = new PopupWindow(rootView, width, height, true);
            // 0xFFFFFF has a zero alpha byte, so the background is fully transparent.
            moreMenu.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        }
        moreMenu.showAsDropDown(settingsButton);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DebugConfig.isDebug())
            Log.e(TAG, "LockerScreenActivity onStop, isClickRecentApps:" + clickedRecentApps);
        // After a recent-apps press, the main thread sleeps 100 ms before continuing with the
        // stop.
        if (clickedRecentApps) {
            SystemClock.sleep(100);
            clickedRecentApps = false;
        }
        handler.removeCallbacks(tryShowAdRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DebugConfig.isDebug()) Log.e(TAG, "LockerScreenActivity onDestroy");
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }
        // Passing null removes every pending Runnable and message, which stops the clock loop and
        // any delayed refresh or battery update.
        handler.removeCallbacksAndMessages(null);

        // The wall-clock time of closing is saved under last_screen_time.
        ProviderSpHelper.putLong("last_screen_time", System.currentTimeMillis());
        BatteryMonitor.getInstance(this).removeListener(this);
        if (infoArea != null) {
            infoArea.release();
        }
    }

    /**
     * Back only dismisses a popup menu that is showing; since super is never called, back
     * otherwise leaves the locker open.
     */
    @Override
    public void onBackPressed() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
            return;
        }
    }

    @Override
    public void onBatteryStatusChanged(BatteryMonitor.BatteryStatus status) {
        updateBatteryStatus(status);
    }

    /**
     * Compares the real display size with the app display size. For example, a real size of 1080 x
     * 2340 against 1080 x 2214 leaves 126 px, so it returns true. Before API 19, or with a null
     * WindowManager, it returns false.
     */
    public static boolean hasNavigationBar(WindowManager windowManager) {
        if (Build.VERSION.SDK_INT >= 19 && windowManager != null) {
            Display d = windowManager.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }
        return false;
    }

    public class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // The reason extra tells the home key apart from the recent-apps button; other or
                // missing reasons are ignored.
                String reason = intent.getStringExtra("reason");
                if (!TextUtils.isEmpty(reason)) {
                    if (reason.equals("homekey")) {
                        LockScreenManager.getInstance().onHomeKeyPressed();
                        clickedRecentApps = false;
                    } else if (reason.equals("recentapps")) {
                        clickedRecentApps = true;
                    }
                }
            } else if ("action_dg_unlock".equals(action)) {
                // The unlock action closes the locker regardless of its extras.
                finish();
            }
        }
    }

    private void updateTime() {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY gives 24-hour time padded to two digits, so 9:05 pm becomes 21:05.
        String time = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        new GregorianCalendar();
        timeText.setText(time);
    }

    /**
     * Updates the clock and reposts itself every 1000 ms; the first run is posted from onCreate.
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            updateTime();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Wraps tryShowAd for posting on the handler; onPause and onStop remove any pending instance.
     */
    private Runnable tryShowAdRunnable = new Runnable() {
        @Override
        public void run() {
            tryShowAd();
        }
    };

    /**
     * The weekday and the short date are formatted separately with the device locale and joined
     * with a comma, giving a weekday name followed by a date with an abbreviated month.
     */
    private String getDateText() {
        long time = System.currentTimeMillis();
        String week = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_WEEKDAY);
        String date = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        return week + ", " + date;
    }

    /**
     * Level and charge state are copied into final ints before the Runnable is built, so a later
     * call cannot change what this update shows.
     */
    public void updateBatteryStatus(final BatteryMonitor.BatteryStatus status) {
        if (status == null) {
            return;
        }
        final int level = status.level;
        final int chargeState = status.chargeState;
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // A non-zero charge state shows the charging views; zero hides all three with
                // INVISIBLE, which keeps their layout space.
                if (chargeState != 0) {

                    // At 100 or more, the complete text replaces the countdown, which is removed
                    // from layout with GONE.
                    if (level >= 100) {//检查是否充完了
                        chargeStatusText.setText(R.string.dg_lockscreen_lock_charging_complete);
                        chargeTimeLeft.setVisibility(View.GONE);

                    } else {
                        chargeTimeLeft.setVisibility(View.VISIBLE);
                        long estimateRemaining = ChargeTimeEstimator.estimateRemaining(LockerScreenInfoAreaActivity.this);
                        // An estimate of -1 shows 0:0 instead of a time; otherwise the estimate is
                        // passed in as an int.
                        if (estimateRemaining == -1) {
                            chargeTimeLeft.setTime(0, 0);
                        } else {
                            chargeTimeLeft.setTime((int) estimateRemaining);
                        }
                        chargeStatusText.setText(R.string.dg_lockscreen_lock_remaining_charging_time);
                    }
                    chargeStatusText.setVisibility(View.VISIBLE);
                    chargingImage.setVisibility(View.VISIBLE);
                } else {
                    chargeStatusText.setVisibility(View.INVISIBLE);
                    chargeTimeLeft.setVisibility(View.INVISIBLE);
                    chargingImage.setVisibility(View.INVISIBLE);
                }
            }
        };

        // Off the main thread, the update is posted to the main-thread handler; on the main
        // thread, the views change at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(r);
        } else {
            r.run();
        }
    }
}
