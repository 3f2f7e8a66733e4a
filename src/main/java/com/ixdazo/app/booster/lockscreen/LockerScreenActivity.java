/*
 * Shows a full-screen lock screen above the keyguard with a clock, a date, the battery or charge
 * state, a settings popup and a hosted ad fragment, and closes itself on a swipe, a ringing or
 * active call, or an "action_dg_unlock" broadcast. onCreate sets up the window, registers the
 * phone-state and system-event receivers, builds the views through initViews, and starts a clock
 * task that reposts itself every second on the main-thread handler. Battery changes arrive through
 * the BatteryListener callback and are moved onto the main thread before any view is touched.
 * onResume allows at most one ad attempt per 2 seconds, and onPause schedules a delayed check that
 * may hand off to CommonEraserActivity. onDestroy unregisters the receivers, clears the handler
 * queue and stores the last screen time.
 */
package com.ixdazo.app.booster.lockscreen;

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

import com.nx.sdk.coinad.activity.ActivityMonitor;
import com.nx.sdk.coinad.activity.CommonEraserActivity;
import com.nx.sdk.coinad.ad.NXCpuAD;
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

/**
 * Implements BatteryListener so that BatteryMonitor pushes status changes into onBatteryChanged.
 * The listener is added at the end of initViews and removed in onDestroy.
 */
public class LockerScreenActivity extends BaseActivity implements BatteryMonitor.BatteryListener {
    private static final String TAG = "LockerScreenActivity";

    /**
     * Created in onCreate, which runs on the main thread, so everything posted to it (clock ticks,
     * the delayed info refresh, battery updates) runs where views may be touched.
     */
    private Handler handler;
    private PowerManager powerManager;
    /**
     * Holds the elapsedRealtime of the last ad attempt made from onResume. It starts at 0, so the
     * first resume passes the 2000 ms gate.
     */
    private long lastShowTime;
    private boolean isPaused;

    private BroadcastReceiver phoneStateReceiver;
    private SystemEventReceiver systemEventReceiver;
    /**
     * Set to true on the first gain of window focus and never set back to false afterwards. The
     * delayed check scheduled in onPause reads it.
     */
    private boolean hasFocus;
    /**
     * Set by the info area click callback and cleared at the start of every onResume.
     */
    private boolean infoAreaClicked;
    /**
     * Set by SystemEventReceiver when the system dialogs close for the recent-apps key, and
     * consumed and cleared in onStop.
     */
    private boolean isClickRecentApps;
    private int pendingCount = 0;
    private Rect tempRect = new Rect();
    private Random random = new Random();
    private ImageView chargingImage;
    private View firstScreenView;
    private TextView currentTimeText;
    private TextView weekDayText;
    private TextView chargeStatusText;
    private TextView amPmText;
    private TextView chargePercentText;
    private PopupWindow moreMenuPopup;
    private DxDigitalTimeDisplay chargeTimeLeftView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTaskDescription(this);
        super.onCreate(savedInstanceState);
        if (DebugConfig.isDebug()) {
            Log.e(TAG, "LockerScreenActivity onCreate");
        }
        // finish() only schedules the close, so the rest of onCreate still runs and registers
        // receivers that onDestroy later releases.
        if (isInCall()) {
            finish();
        }
        if (getWindow() != null){
            getWindow().setBackgroundDrawable(null);
        }

        Window window = getWindow();
        hasFocus = false;
        if (window != null) {
            // Lets this window dismiss the keyguard and lay out over the whole screen.
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // setShowWhenLocked replaces the window flag on API 27 and later; older releases need
            // FLAG_SHOW_WHEN_LOCKED to appear above the lock.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }

            ReportHelper.reportEvent(this, "lockscreen_show");
            // Lets content draw behind the status bar while keeping the layout stable when bars
            // show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // A translucent pixel format with the TYPE_PHONE window type is written back through
            // setAttributes so the changes take effect.
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            windowAttributes.format = PixelFormat.TRANSLUCENT;
            windowAttributes.type = WindowManager.LayoutParams.TYPE_PHONE;
            window.setAttributes(windowAttributes);
        }

        // The layout is set before the receivers and initViews, because initViews looks up views
        // inside it.
        setContentView(R.layout.dg_lockscreen_activity_layout_locker);

        com.nx.sdk.coinad.report.ReportHelper.reportFunc(this, "lockscreen_show");

        // On any broadcast other than an outgoing call, it reads the current call state and closes
        // the screen when a call is ringing or off-hook. The idle state leaves the screen up.
        phoneStateReceiver = new BroadcastReceiver() {
            public boolean outgoingCall;
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                    outgoingCall = false;
                    String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    Log.i(TAG, "call OUT:" + phoneNumber);
                    return;
                }

                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int state = telephony.getCallState();
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                            finish();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                }
            }
        };
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, phoneStateFilter);

        systemEventReceiver = new SystemEventReceiver();
        // Priority 1000 places this receiver early in the order of receivers for the
        // close-system-dialogs action.
        IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        dialogFilter.setPriority(1000);
        registerReceiver(systemEventReceiver, dialogFilter);
        // The same receiver object is registered a second time with the unlock filter. The single
        // unregisterReceiver in onDestroy removes both registrations.
        IntentFilter unlockFilter = new IntentFilter("action_dg_unlock");
        registerReceiver(systemEventReceiver, unlockFilter);

        LockScreenManager.LockActionListener lockActionListener = LockScreenManager.getInstance().getLockActionListener();
        if (lockActionListener != null) {
            lockActionListener.onLockScreenShown();
        }
        // The clock task is posted only after initViews, because updateClock writes to amPmText
        // and currentTimeText, which initViews assigns.
        handler = new Handler();

        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);

        isPaused = false;

        initViews();
        handler.post(clockTickTask);
    }
    private FrameLayout cpuContainer;
    private NXCpuAD cpuAd2;
    private View clickArea;
    private RelativeLayout bottomSlideLayout;
    private int touchStartX;
    private int touchStartY;
    private int swipeDistance;
    private int swipeUpDistance;
    private long touchDownTime;
    private boolean isResumed = false;
    private InfoAreaView infoAreaView;
    private ImageView settingsButton;

    private boolean isInCall() {
        TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        switch (telephony.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return true;
            default:
            case TelephonyManager.CALL_STATE_IDLE:
                return false;
        }
    }

    private void initViews(){

        cpuContainer = findViewById(R.id.lockscreen_cpu_container);
        // The first-screen layout goes into cpuContainer, and cpuContainer is the view the bottom
        // swipe drags sideways.
        firstScreenView = View.inflate(this, R.layout.dg_lockscreen_layout_first_screen, null);
        cpuContainer.addView(firstScreenView);

        cpuAd2 = new NXCpuAD();

        FrameLayout lookLayout = findViewById(R.id.lookLayout);
        RelativeLayout.LayoutParams optimizeParams = (RelativeLayout.LayoutParams) lookLayout.getLayoutParams();
        // Makes the ad host taller than the screen by 54 dp on top of the screen height.
        optimizeParams.height = AppUtils.getScreenHeight() + AppUtils.dipToPx(this , 54);
        lookLayout.setLayoutParams(optimizeParams);

        // commitNow attaches the fragment synchronously, so cpuAd2 is in place before
        // onBackPressed can forward to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.lookLayout, cpuAd2).commitNow();
        bottomSlideLayout = findViewById(R.id.lock_screen_bottom_slide);
        // DOWN records the start point. MOVE drags the container to the right and records how far
        // the finger has moved upward. UP either dismisses or snaps the container back. Example:
        // on a 1080 px wide screen, a rightward swipe dismisses past 432 px (40%); on a 2340 px
        // real height, an upward swipe dismisses past 585 px, but only when swipe-up is enabled.
        bottomSlideLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log(TAG, "===============" + event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = (int) event.getX();
                        touchStartY = (int) event.getY();
                        touchDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.log(TAG ,swipeUpDistance + "=========" +  AppUtils.getRealScreenHeight() / 4  );
                        if ((swipeDistance > (AppUtils.getScreenWidth(getApplicationContext()) * 0.4)) || ( DeviceUtils.isSwipeUpEnabled()  &&  swipeUpDistance > AppUtils.getRealScreenHeight() / 4) ) {
                            dismissActivity();
                            swipeDistance = 0;
                        } else {
                            cpuContainer.setX(0);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int mDeltaX = (int) event.getX() - touchStartX;
                        int mDeltaY  = (int) event.getY() - touchStartY;

                        if (mDeltaX > 0) {
                            swipeDistance = mDeltaX;
                            // The offset is added to the container's layout left edge, so the
                            // container follows the finger relative to where it is laid out, not
                            // where it was last dragged.
                            int current = cpuContainer.getLeft() + mDeltaX;
                            cpuContainer.setX(current);
                        }
                        // Only upward movement (a negative Y delta) updates swipeUpDistance.
                        if(mDeltaY < 0){
                            swipeUpDistance = Math.abs(mDeltaY);
                        }
                        break;
                    // A cancelled or outside gesture puts the container back at x = 0, so it is
                    // not left half-dragged.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        cpuContainer.setX(0);
                        break;
                    default:
                        break;
                }
                cpuContainer.invalidate();

                // Every event is consumed, so this layout keeps receiving the MOVE and UP events
                // of the gesture it started.
                return true;
            }
        });
        settingsButton = findViewById(R.id.lockscreen_settings);
        TextView lockScreenLabel = findViewById(R.id.lock_screen_label);
        lockScreenLabel.setText(getApplicationInfo().loadLabel(getPackageManager()).toString());
        currentTimeText = findViewById(R.id.lock_screen_current_time);
        amPmText = findViewById(R.id.lock_screen_M);
        amPmText.setTypeface(FontLoader.getTypeface(this, 2));
        weekDayText = findViewById(R.id.lock_screen_week_day);
        // The date line is set once here; updateClock refreshes only the time and AM/PM labels.
        weekDayText.setText(getDateText());

        chargingImage = findViewById(R.id.Lock_screen_charging_image);
        chargeStatusText = findViewById(R.id.lock_screen_charge_status);
        chargeStatusText.setTextColor(Color.WHITE);
        chargeStatusText.setText("剩余电量");
        chargeStatusText.setTypeface(FontLoader.getTypeface(this, 1));
        chargeTimeLeftView = findViewById(R.id.lock_screen_charge_time_left);
        chargePercentText = findViewById(R.id.lock_screen_charge_time_left1);
        chargeTimeLeftView.setTextColor(getResources().getColor(R.color.colorWhite));
        clickArea = findViewById(R.id.click_area);
        infoAreaView = findViewById(R.id.lock_screen_info_area_view);

        infoAreaView.setOnClickCallback(new InfoAreaView.OnClickCallback() {
            @Override
            public void onClick(View v) {
                infoAreaClicked = true;
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button works as a toggle: it closes the popup if it is showing,
                // otherwise it opens it.
                if (moreMenuPopup != null && moreMenuPopup.isShowing()){
                    moreMenuPopup.dismiss();
                } else {
                    showMoreMenu();
                }
            }
        });

        // Applies the last known battery status at once, so the charge area is filled before the
        // next battery callback arrives.
        BatteryMonitor.BatteryStatus lastStatus = BatteryMonitor.getInstance(this).getLastStatus();
        if (lastStatus != null) {
            updateChargeStatus(lastStatus);
        }

        BatteryMonitor.getInstance(this).addListener(this);
    }


    private void dismissActivity(){
        finish();
    }


    @Override
    public void finish() {
        super.finish();
        // Called after super.finish on every close path, including swipes, calls and the unlock
        // broadcast, so the screen closes with no exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (DebugConfig.isDebug()) {
            Log.e(TAG, "onWindowFocusChanged hasFocus:" + hasFocus);
        }
        // Only the gain of focus is recorded; losing focus leaves the field true.
        if(hasFocus){
            this.hasFocus = true;
            hasNavigationBar((WindowManager)getSystemService(Context.WINDOW_SERVICE));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        if (DebugConfig.isDebug()) {
            Log.e(TAG, "LockerScreenActivity onResume");
        }

        // This statistics hook runs only when the flag is enabled and is paired with the matching
        // call in onPause.
        if (ConfigFlags.isStatEnabled()) {
            com.c.a.c_2.b(this);
        }
        infoAreaClicked = false;

        final boolean screenOn = isScreenOn();

        Log.e(TAG, "onResume isScreenOn:" + screenOn);

        // Example: a resume at 10,000 ms records the time; a resume at 11,500 ms is skipped (1,500
        // ≤ 2000); a resume at 12,100 ms passes. The info area is refreshed 400 ms after a resume
        // that passes.
        if (screenOn){
            if (SystemClock.elapsedRealtime() - lastShowTime > 2000) {
                lastShowTime = SystemClock.elapsedRealtime();
                tryShowAd();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        infoAreaView.refresh();
                    }
                }, 400);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isResumed is cleared before the delayed check is scheduled. A resume within 500 ms sets
        // it again, and the check then does nothing.
        isResumed = false;
        if (DebugConfig.isDebug()) {
            Log.e(TAG, "LockerScreenActivity onPause,ishasFocus:" + hasFocus +",isResume:" + isResumed + ",ActivityMonitor.getname:" + ActivityMonitor.getInstance().getActivityName());
        }
        // After 500 ms, if the window had focus, this activity has not resumed, and the activity
        // reported by ActivityMonitor is neither the named ad activity nor this class, it starts
        // CommonEraserActivity in a new task with no animation and closes this screen.
        TaskExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"LockerScreenActivity ThreadPool,ishasFocus:" + hasFocus+",isResume:" + isResumed + ",ActivityMonitor.getname:" + ActivityMonitor.getInstance().getActivityName());
                if (hasFocus && !isResumed &&  !ActivityMonitor.getInstance().getActivityName().equals("com.baidu.mobads.AppActivity") && !ActivityMonitor.getInstance().getActivityName().equals("com.ixdazo.app.booster.lockscreen.LockerScreenActivity")){
                    Intent intent = new Intent(getApplicationContext(), CommonEraserActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    }
            }
        },500);

        if (ConfigFlags.isStatEnabled()) {
            com.c.a.c_2.a(this);
        }
        // Drops any pending tryShowAdTask so it cannot run while the screen is not in front.
        handler.removeCallbacks(tryShowAdTask);
        if (!isPaused) {
            boolean clicked = infoAreaClicked;
        }
    }

    private boolean isScreenOn() {
        boolean result = false;
        try {
            // Any exception from the power service is logged and treated as screen off.
            result = powerManager.isScreenOn();
        } catch (Exception e){
            e.printStackTrace();
        }
        return  result;
    }

    private void tryShowAd() {
        boolean isScreenOn = isScreenOn();
        if (DebugConfig.isDebug()) {
            Log.e(TAG, "tryShowAd, screen on:" + isScreenOn);
        }
        if (!isScreenOn) {
            return;
        }
    }


    private void showMoreMenu() {
        // The popup is built once and reused, so the switch listener and its first image are set
        // up only on the first open.
        if (moreMenuPopup == null) {
            View moreMenuView = LayoutInflater.from(this).inflate(
                    R.layout.dg_lockscreen_lock_screen_news_more_menu, (ViewGroup)firstScreenView, false);
            final ImageView switchButton = moreMenuView.findViewById(R.id.setting_switch);
            final LockScreenManager manager = LockScreenManager.getInstance();
            boolean isNewsLockEnabled = manager.isLockScreenEnabled();

            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read before the toggle and the opposite image is shown, so the
                    // icon matches the new state. Example: enabled before the click, then toggled,
                    // shows the off icon.
                    boolean newsLockEnabled = LockScreenManager.getInstance().isLockScreenEnabled();
                    manager.toggleLockScreenEnabled();
                    switchButton.setImageResource(!newsLockEnabled ? R.mipmap.dg_lockscreen__lock_screen_ic_switch_on : R.mipmap.dg_lockscreen__lock_screen_ic_switch_off);
                }
            });
            switchButton.setImageResource(isNewsLockEnabled ? R.mipmap.dg_lockscreen__lock_screen_ic_switch_on : R.mipmap.dg_lockscreen__lock_screen_ic_switch_off);

            // The focusable popup with a transparent background drawable closes on an outside
            // touch or the back key.
            moreMenuPopup = new PopupWindow(moreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            moreMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        }
        moreMenuPopup.showAsDropDown(settingsButton);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DebugConfig.isDebug()) {
            Log.e(TAG, "LockerScreenActivity onStop, isClickRecentApps:" + isClickRecentApps);
        }
        // After a recent-apps press, the main thread sleeps 100 ms before the flag is cleared.
        if (isClickRecentApps) {
            SystemClock.sleep(100);
            isClickRecentApps = false;
        }
        handler.removeCallbacks(tryShowAdTask);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DebugConfig.isDebug()) {
            Log.e(TAG, "LockerScreenActivity onDestroy");
        }
        if (systemEventReceiver != null) {
            unregisterReceiver(systemEventReceiver);
        }
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }

        // Removes the self-reposting clock task and any pending refresh or battery posts; without
        // this, clockTickTask would keep rescheduling itself after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);

        // Records when the lock screen was last closed, in milliseconds since the epoch.
        ProviderSpHelper.putLong("last_screen_time", System.currentTimeMillis());

        BatteryMonitor.getInstance(this).removeListener(this);
        if (infoAreaView != null) {
            infoAreaView.release();
        }
    }

    /**
     * super is not called, so the back key never closes the lock screen; it only reaches the ad
     * fragment and closes an open popup.
     */
    @Override
    public void onBackPressed() {
        cpuAd2.onBackPressed();
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    private Runnable tryShowAdTask = new Runnable() {
        @Override
        public void run() {
            tryShowAd();
        }
    };

    /**
     * Updates the labels and then reposts itself every 1000 ms until onDestroy clears the handler.
     */
    private Runnable clockTickTask = new Runnable() {
        @Override
        public void run() {
            updateClock();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onBatteryChanged(BatteryMonitor.BatteryStatus status) {
        updateChargeStatus(status);
    }

    /**
     * 屏幕是否显示虚拟按键
     * @param windowManager
     * @return true:有  false:无
     */
    public static boolean hasNavigationBar(WindowManager windowManager) {
        // Compares the full display size with the size left to the app; any gap in width or height
        // counts as a navigation bar. Example: real 1080x2340 against usable 1080x2214 gives h =
        // 126, so the result is true. Below API 19, or with a null window manager, it returns
        // false.
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= 19) {  //4.4以上
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                int realheight = displayMetrics.heightPixels;
                int realwidth = displayMetrics.widthPixels;
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                int height = metrics.heightPixels;
                int width = metrics.widthPixels;

                int w = realwidth - width;
                int h = realheight - height;
                if (w > 0 || h > 0) {
                    return true;
                }
            }

        }
        return hasNavigationBar;
    }
    /**
     * Reads the "reason" extra of close-system-dialogs broadcasts, ignoring an empty or missing
     * one. A home key press notifies LockScreenManager and clears the recent-apps flag; a
     * recent-apps press sets the flag. The unlock action closes the screen.
     */
    public class SystemEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if (TextUtils.isEmpty(reason)) {
                    return;
                }
                if (reason.equals("homekey")) {
                    LockScreenManager.getInstance().onHomeKeyPressed();
                    isClickRecentApps = false;
                } else if (reason.equals("recentapps")) {
                    isClickRecentApps = true;  //点击的是多任务
                }
            } else if ("action_dg_unlock".equals(action)) {
                finish();
            }
        }
    }

    private void updateClock() {
        Calendar calendar = Calendar.getInstance();
        // The time is shown in 24-hour form with two-digit padding, for example 9:05 pm as
        // "21:05". AM/PM is shown in a separate label.
        String hourMinuteStr = String.format("%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        GregorianCalendar ca = new GregorianCalendar();
        // AM_PM comes from a second calendar: 0 selects the morning label, and any other value
        // selects the afternoon label.
        int m=ca.get(GregorianCalendar.AM_PM);//0是上午，1是下午
        if(m == 0){
            amPmText.setText("上午");
        }else{
            amPmText.setText("下午");
        }

        currentTimeText.setText(hourMinuteStr);
    }

    private String getDateText() {
        long currentTime = System.currentTimeMillis();
        // Joins the locale-formatted weekday and the date with an abbreviated month, separated by
        // ", ".
        String dateText = DateUtils.formatDateTime(this, currentTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        return DateUtils.formatDateTime(this, currentTime, DateUtils.FORMAT_SHOW_WEEKDAY) + ", " + dateText;
    }

    public void updateChargeStatus(BatteryMonitor.BatteryStatus status) {
        // A null status is ignored, so the charge area keeps its last content.
        if (status == null) {
            return;
        }

        final int level = status.level;
        final int isCharging = status.plugged;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A non-zero plugged value means a power source is attached. At level 100 or
                // above, the completion text is shown and the timer hidden. Below 100, the
                // estimated seconds are shown, and an estimate of -1 is shown as 0:00.
                if (isCharging != 0) {
                    chargePercentText.setVisibility(View.GONE);
                    chargeTimeLeftView.setVisibility(View.VISIBLE);

                    if (level >= 100) {
                        chargeStatusText.setText(R.string.dg_lockscreen_lock_charging_complete);
                        chargeTimeLeftView.setVisibility(View.GONE);
                    } else {
                        chargeTimeLeftView.setVisibility(View.VISIBLE);
                        long time = ChargeTimeEstimator.estimateRemainingTime(LockerScreenActivity.this);
                        if (time == -1) {
                            chargeTimeLeftView.setTime(0,0);
                        } else {
                            chargeTimeLeftView.setSeconds((int)time);
                        }
                        chargeStatusText.setText(R.string.dg_lockscreen_lock_remaining_charging_time);
                    }
                } else {
                    // Unplugged: shows the level as a percentage, for example 57 gives "57%", and
                    // hides the timer.
                    chargeStatusText.setText("剩余电量");
                    chargePercentText.setText(level + "%");
                    chargePercentText.setVisibility(View.VISIBLE);
                    chargeTimeLeftView.setVisibility(View.GONE);
                }
            }
        };
        // Views may be touched only on the main thread, so a call from any other thread is posted
        // to the handler; on the main thread it runs at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

}
