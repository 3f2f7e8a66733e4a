/*
 * Shows a full-screen result page after a background event: either a task-finished page
 * (animation, description, banner ad) or a call page (caller name or number, current time, message
 * and call buttons, banner ad). onCreate leaves at once if a call is ringing or active, registers
 * a receiver that closes the page when a call starts, builds the ads through initAds, then picks
 * the page from the intent's "type_extra" value; onNewIntent can rebuild the page for a new type.
 * The field type is read by every ad listener to choose which event to report, so it must be set
 * before a page is built. Closing goes through the close button, which closes a visible express
 * ad, plays a loaded full-screen video, or shows the interstitial whose close, error or
 * load-failure callback finishes the page. finish() releases the carousel ad and reschedules the
 * alarm.
 */
package com.ixdazo.app.booster.ui;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ak.NotificationUtil;
import com.nx.sdk.coinad.CoinAD;
import com.nx.sdk.coinad.ad.NXCarouselAD;
import com.nx.sdk.coinad.ad.NXDUExpressAD;
import com.nx.sdk.coinad.ad.NXFullScreenVideoAD;
import com.nx.sdk.coinad.ad.NXInterstitialAD;
import com.nx.sdk.coinad.listener.NXADListener;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.model.ContactInfo;
import com.ixdazo.app.booster.settings.AlarmScheduler;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.settings.ReportHelper;
import com.ixdazo.app.booster.sphelper.ProviderSpHelper;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.Logger;
import com.nxtools.app.cn3.booster.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Acts as its own click listener, so the close, settings, message and call buttons all land in
 * onClick, which branches on the view id.
 */
public class TimingTaskActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String logTag = "TimingTaskActivity";
    private RelativeLayout timingContentLayout;
    private RelativeLayout callContentLayout;
    private ImageView closeButton;

    /**
     * Set only by initCallView; onClick's message and call branches and dialContact read it, so
     * they depend on the call page having been built first.
     */
    private ContactInfo contactInfo;

    /**
     * Cancelled, when set, each time showCloseButton runs.
     */
    private Timer countDownTimer;

    /**
     * Created and registered in onCreate after the busy-phone check, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver phoneStateReceiver;
    /**
     * Page kind taken from "type_extra": 8 and 9 select the call page and every other value the
     * task page; it defaults to 1 when the extra is missing.
     */
    private int type = 1;
    private boolean closeReady = false;

    /**
     * Static handle to the most recently created instance, assigned in onCreate after the
     * busy-phone check.
     */
    public static Activity currentActivity;

    private NXCarouselAD carouselAd;

    private NXInterstitialAD interstitialAd;

    private boolean hasSceneAd = false;
    /**
     * Non-null only when initAds passed both the daily quota check and the 20 percent roll; when
     * set, the close button plays it instead of showing the interstitial.
     */
    private NXFullScreenVideoAD fullScreenVideoAd;
    private boolean autoCloseDone = false;
    private int countDownSeconds = 3;
    /**
     * Set by the express ad's onAdShow; onClick takes the delayed express-close path only once
     * this is true.
     */
    private boolean expressAdShown = false;
    private NXDUExpressAD expressAd;
    /**
     * Decided once in initAds from two CoinAD flags; it selects the express ad over the carousel
     * ad in both page builders and in the close handler, and onNewIntent does not recompute it.
     */
    private boolean useDuOptimize = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_task);

        NotificationUtil.handleIntent((Intent) null);
        // A ringing or off-hook phone drops the page before any report, receiver or ad is set up;
        // because of this early return, onDestroy finds a null receiver and skips unregistering
        // it.
        if (isPhoneBusy()) {
            finish();
            return;
        }

        // Counted only for pages that passed the busy-phone check.
        com.nx.sdk.coinad.report.ReportHelper.reportFunc(this, "scenes_show");
        type = getIntent().getIntExtra("type_extra", 1);

        // 4/5: package added/removed, 8/9: call finished/missed call
        if (type != 5
            && type != 4
            && type != 8
            && type != 9) {
            // Package and call pages leave this stored time untouched; every other type records
            // the moment this page was shown.
            ProviderSpHelper.putLong("timing_task_time", System.currentTimeMillis());
        }



        int orientation = this.getResources().getConfiguration().orientation;
        if (DebugConfig.DEBUG) {
            Log.d(logTag, "orientation:" + orientation);
        }

        timingContentLayout = findViewById(R.id.timing_content_layout);
        callContentLayout = findViewById(R.id.call_content_layout);
        currentActivity = this;
        // Reacts to call-state changes while the page is open: a ringing or off-hook state
        // finishes the page so it does not sit over a call, and an idle state leaves it open.
        phoneStateReceiver = new BroadcastReceiver() {
            public boolean outgoingCall = false;
            @Override
            public void onReceive(Context context, Intent intent) {
                //如果是拨打电话
                if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                    outgoingCall = false;
                    String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    Log.i(logTag, "call OUT:" + phoneNumber);
                } else {
                    //如果是来电
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    // The state is read from TelephonyManager at receive time rather than from the
                    // broadcast extras.
                    switch (tm.getCallState()) {
                        case TelephonyManager.CALL_STATE_RINGING:
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            finish();
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE"); //如果是来电
        // Registered on the activity itself; the matching unregister is in onDestroy.
        registerReceiver(phoneStateReceiver, filter);



        // The ad objects must exist before a page builder runs, since the builders only attach
        // listeners to them, fill and show them.
        initAds();

        // Types 8 and 9 get the call page; every other value, unknown ones included, gets the task
        // page.
        if (type == 8 || type == 9) {
            initCallView();
        } else {
            initTimingView();
        }
    }

    /**
     * Returns true while a call is ringing or in progress; idle and any other state return false.
     */
    private boolean isPhoneBusy() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int state = telMgr.getCallState();
        switch (state) {

            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return true;
        }
        return false;
    }

    /**
     * Creates the ad objects both page builders share: an express ad or a carousel ad sized for
     * the layout, the interstitial the close button falls back to, and, when the quota and a dice
     * roll allow, a full-screen video.
     */
    private void initAds() {

        // getDimension yields pixels; the carousel width is converted with AppUtils.pxToDip and
        // then reduced by the margin, so if the conversion gives 328 the task page asks for 318
        // and the call page for 302.
        float width = getResources().getDimension(R.dimen.dp_328);

        if (DebugConfig.DEBUG) {
            Log.d(logTag, "dp_328:" + width);
        }
        int margin = 10;
        if (type == 8 || type == 9) {
            margin = 26;
        }

        // Both the scene-enabled and scene-optimize flags must be true; either one false selects
        // the carousel ad.
        useDuOptimize = CoinAD.init(getApplication()).isSceneEnabled() && CoinAD.init(getApplication()).isSceneOptimize();
        Logger.log(logTag, "DU Optimize: " + useDuOptimize);

        if (useDuOptimize) {

            //初始化Du Ad
            expressAd = new NXDUExpressAD(this);
        } else {
            carouselAd = new NXCarouselAD(this, AppUtils.pxToDip(this, (int) width) - margin, "scenes");
        }
        // Created on every path whatever the limit check says; its close, error and load-failure
        // callbacks each finish the page, which is how the close button ends the page when no
        // video was loaded.
        interstitialAd = new NXInterstitialAD(getApplicationContext(), "scenes");
        interstitialAd.setAdListener(new NXADListener() {
            @Override
            public void onAdClosed() {
                finish();
            }

            @Override
            public void onError() {
                finish();
            }

            @Override
            public void onADReady() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onLoadSuccess() {

            }

            @Override
            public void onLoadFail() {
                finish();
            }
        });


        // When the function-limit check reports a limit, the interstitial is not filled and no
        // full-screen video is created.
        if (!FuncLimitChecker.checkFunctionLimited(TimingTaskActivity.this)) {
            interstitialAd.fill(this);


            //每日重置已播放次数,未达上限时按20%概率加载全屏视频
            long fullscreenTime = AppConfig.getInstance(this).getSceneFullscreenTime();

            // The 24-hour window (86,400,000 ms, which fits in an int) runs from the last video
            // play time saved in onClick, not from midnight: a video played at 9:00 lets the count
            // reset only after 9:00 the next day.
            if ((System.currentTimeMillis() - fullscreenTime) > 24 * 3600 * 1000)
                AppConfig.getInstance(this).setSceneFullscreenTimeShow(0);

            // Needs a positive daily quota from CoinAD and a shown count still under it; with a
            // quota of 2 and two plays already counted, no video is rolled for.
            if (CoinAD.init(getApplication()).sceneFullScreenTimes() > 0
                    && AppConfig.getInstance(this).getSceneFullscreenTimeShow() <
                    CoinAD.init(getApplication()).sceneFullScreenTimes()) {

                // rollPercentChance(20) accepts dice values 0 to 20, so a video is created on
                // about 21 of every 100 attempts that reach this line.
                if (rollPercentChance(20)) {
                    fullScreenVideoAd = new NXFullScreenVideoAD(this,
                            "scenes");
                    fullScreenVideoAd.fill();
                }
            }
        }

    }

    /**
     * Handles a new launch while the page is running; types 1, 2, 3, 6, 7 and 10 keep the current
     * page and type, while 4, 5, 8, 9 and any other value rebuild the page for the new type.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (DebugConfig.DEBUG) {
            Log.d(logTag, "onNewIntent:" + intent.getAction());
        }
        // Stored even for ignored types, so that a later initCallView reads the contact from this
        // newest intent.
        setIntent(intent);
        int typeExtra = intent.getIntExtra("type_extra", 1);
        if (typeExtra == 1
                || typeExtra == 2
                || typeExtra == 3
                || typeExtra == 7
                || typeExtra == 6
                || typeExtra == 10
        ) {
            return;
        }
        this.type = typeExtra;
        if (type == 8 || type == 9) {
            initCallView();
        } else {
            initTimingView();
        }
    }

    /**
     * Builds the task page: hides the call layout, shows the close button at once, picks the
     * animation and text from type, reports the show, binds the banner ad and plays the animation.
     */
    private void initTimingView() {
        if (DebugConfig.DEBUG) {
            Log.d(logTag, "initTimingView");
        }
        timingContentLayout.setVisibility(View.VISIBLE);
        callContentLayout.setVisibility(View.GONE);
        closeReady = false;
        closeButton = findViewById(R.id.count_down_close);
        showCloseButton();
        // These defaults serve any type without a case below, which therefore shows the optimize
        // text and animation and reports no per-type event.
        String animationUrl = "timing_optimization_done_animation.json";
        int descId = R.string.optimize_finish;
        switch (type) {
            case 1:
                ReportHelper.reportEvent(this, "BOOSTER_Auto_optimization_show");
                animationUrl = "timing_optimization_done_animation.json";
                break;
            case 2:
                ReportHelper.reportEvent(this, "BOOSTER_Auto_clean_show");
                animationUrl = "timing_optimization_done_animation.json";
                descId = R.string.clean_finish;
                break;
            case 3:
                ReportHelper.reportEvent(this, "BOOSTER_Auto_booster_show");
                animationUrl = "timing_optimization_done_animation.json";
                descId = R.string.boost_finish;
                break;
            case 4:
                ReportHelper.reportEvent(this, "BOOSTER_Apk_clean_show");
                animationUrl = "timing_package_add_done_animation.json";
                descId = R.string.package_add_done;
                break;
            case 5:
                ReportHelper.reportEvent(this, "BOOSTER_Unintall_clean_show");
                animationUrl = "timing_package_remove_done_animation.json";
                descId = R.string.package_remove_done;
                break;
            case 6:
                ReportHelper.reportEvent(this, "BOOSTER_Auto_cool_show");
                animationUrl = "timing_optimization_done_animation.json";
                descId = R.string.cool_finish;
                break;
            case 7:
                ReportHelper.reportEvent(this, "BOOSTER_Auto_saver_show");
                animationUrl = "timing_optimization_done_animation.json";
                descId = R.string.battery_finished;
                break;
            case 10:
                ReportHelper.reportEvent(this, "BOOSTER_Auto_net_show");
                animationUrl = "timing_net_animation.json";
                descId = R.string.net_finished;
                break;
            default:
                break;
        }
        // The summary event covers every task type except the two package events, unknown types
        // included.
        if (type != 4 && type != 5) {
            ReportHelper.reportEvent(this, "BOOSTER_Auto_sum_show");
        }

        RelativeLayout adLayout = findViewById(R.id.timing_ad_layout);
        RelativeLayout adLayoutBg = findViewById(R.id.timing_ad_layout_bg);
        adLayout.setVisibility(View.VISIBLE);

        AppUtils.animateBackground(adLayoutBg);

        adLayoutBg.setVisibility(View.VISIBLE);


        // Only the ad kind chosen in initAds is bound here; each listener reads type at callback
        // time, so a later onNewIntent changes which event name the same listener reports.
        if (!useDuOptimize && carouselAd != null) {

            carouselAd.setAdListener(new NXADListener() {
                @Override
                public void onAdClosed() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onAdClosed");
                    }

                }

                @Override
                public void onError() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onError");
                    }
                }

                @Override
                public void onADReady() {

                }

                @Override
                public void onAdClicked() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onAdClicked");
                    }
                    // Click, show and failure share one event name per type and differ only by map
                    // key; types 6 and 7 have no banner event and report nothing.
                    Map<String, String> map = new HashMap<>();
                    map.put("click", "click");
                    map.put("type", String.valueOf(carouselAd.getType()));
                    switch (type) {
                        case 1:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_auto_optimize_popup", map);
                            break;
                        case 2:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_auto_clean_popup", map);
                            break;
                        case 3:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_auto_booster_popup", map);
                            break;
                        case 4:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_install_clean_popup", map);
                            break;
                        case 5:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_uninstall_clean_popup", map);
                            break;
                        case 10:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_net_popup", map);
                            break;
                    }

                }

                @Override
                public void onAdShow() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onAdShow");
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("show", "show");

                    map.put("type", String.valueOf(carouselAd.getType()));
                    switch (type) {
                        case 1:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_auto_optimize_popup", map);
                            break;
                        case 2:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_auto_clean_popup", map);
                            break;
                        case 3:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_auto_booster_popup", map);
                            break;
                        case 4:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_install_clean_popup", map);
                            break;
                        case 5:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_uninstall_clean_popup", map);
                            break;
                        case 10:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_net_popup", map);
                            break;
                    }

                }


                @Override
                public void onLoadSuccess() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onLoadSuccess");
                    }


                }

                @Override
                public void onLoadFail() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onLoadFail");
                    }

                    Map<String, String> map = new HashMap<>();
                    map.put("failed", "failed");
                    map.put("type", String.valueOf(carouselAd.getType()));
                    switch (type) {
                        case 1:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_auto_optimize_popup", map);
                            break;
                        case 2:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_auto_clean_popup", map);
                            break;
                        case 3:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_auto_booster_popup", map);
                            break;
                        case 4:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_install_clean_popup", map);
                            break;
                        case 5:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_uninstall_clean_popup", map);
                            break;
                        case 10:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_net_popup", map);
                            break;
                    }

                }
            });

            // The limit is rechecked here, so a limited device keeps the ad layout visible but
            // empty.
            if (!FuncLimitChecker.checkFunctionLimited(TimingTaskActivity.this)) {
                carouselAd.fill(adLayout);
                carouselAd.show();
                carouselAd.onResume();
            }
        } else if (useDuOptimize && expressAd != null) {
            expressAd.setAdListener(new NXADListener() {
                @Override
                public void onADReady() {

                }


                @Override
                public void onAdShow() {
                    // Lets onClick close this ad with a delay instead of showing the interstitial.
                    expressAdShown = true;
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onError() {

                    // On express failure a carousel ad is created as a fallback with the same
                    // width and margin rule as initAds; it is built on the application context
                    // with no listener attached, so its show, click and failure events are not
                    // reported.
                    float width = getResources().getDimension(R.dimen.dp_328);

                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "dp_328:" + width);
                    }
                    int margin = 10;
                    if (type == 8 || type == 9) {
                        margin = 26;
                    }
                    // Fall back to the carousel ad when the express ad fails
                    carouselAd = new NXCarouselAD(getApplicationContext(), AppUtils.pxToDip(getApplicationContext(), (int) width) - margin, "scenes");
                    // The fallback honours the same function-limit check as the first ad.
                    if (!FuncLimitChecker.checkFunctionLimited(TimingTaskActivity.this)) {
                        carouselAd.fill(adLayout);
                        carouselAd.show();
                    }
                }

                @Override
                public void onLoadSuccess() {

                }

                @Override
                public void onLoadFail() {

                }
            });

            if (!FuncLimitChecker.checkFunctionLimited(TimingTaskActivity.this)) {
                expressAd.fill(adLayout);
                expressAd.show();
            }
        }


        // Only the task page wires the settings button; onClick sends it to the settings screen
        // with the current type.
        findViewById(R.id.setting_btn).setOnClickListener(this);

        LottieAnimationView animationView = findViewById(R.id.animation_view);
        // The view is reset and rescaled before each setAnimation, since onNewIntent can rebuild
        // the page on the same view.
        animationView.clearAnimation();
        animationView.setScale(0.8f);
        animationView.setSpeed(2);
        animationView.setAnimation(animationUrl);

        if (DebugConfig.DEBUG) {
            Log.d(logTag, "animationView play");
        }
        TextView description = findViewById(R.id.description);
        animationView.playAnimation();
        // descId still holds R.string.optimize_finish for types without a case above.
        description.setText(descId);
        // A new listener is added on every build, so a page rebuilt through onNewIntent logs each
        // animation event once per build.
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (DebugConfig.DEBUG) {
                    Log.d(logTag, "onAnimationStart");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (DebugConfig.DEBUG) {
                    Log.d(logTag, "onAnimationEnd");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (DebugConfig.DEBUG) {
                    Log.d(logTag, "onAnimationCancel");
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (DebugConfig.DEBUG) {
                    Log.d(logTag, "onAnimationRepeat");
                }
            }
        });

        // Five seconds later, unless the page is finishing, the close button is shown again if
        // something set it GONE; showCloseButton already ran above, so this only matters when it
        // was hidden in between.
        TaskExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (TimingTaskActivity.this.isFinishing()) {
                    return;
                }
                if (closeButton.getVisibility() == View.GONE) {
                    showCloseButton();
                }
            }
        }, 5000);
    }

    /**
     * Builds the call page: shows the caller, the current time in 12-hour form, the message and
     * call buttons, the banner ad and then the close button, using the contact_extra parcelable of
     * the current intent.
     */
    private void initCallView() {
        timingContentLayout.setVisibility(View.GONE);
        callContentLayout.setVisibility(View.VISIBLE);


        closeButton = findViewById(R.id.count_down_close);


        TextView phoneNumTv = findViewById(R.id.phone_num);
        Bundle bundle = this.getIntent().getExtras();

        // Re-read with default 9, so an intent without the extra gets the missed-call title, as
        // does any value other than 8.
        type = getIntent().getIntExtra("type_extra", 9);
        TextView title = findViewById(R.id.missed_call);
        if (type == 8) {
            ReportHelper.reportEvent(this, "BOOSTER_call_show");
            title.setText(getResources().getString(R.string.call_finished));
        } else {
            ReportHelper.reportEvent(this, "BOOSTER_missed_call_show");
            title.setText(getResources().getString(R.string.missed_calls));
        }

        contactInfo = bundle.getParcelable("contact_extra");

        // A missing contact becomes one with an empty number, so the text view and the message and
        // call buttons still have a value to use.
        if (contactInfo == null) {
            contactInfo = new ContactInfo();
            contactInfo.setNumber("");
        }
        // A non-empty name is preferred; otherwise the raw number is shown.
        if (!TextUtils.isEmpty(contactInfo.getName())) {
            phoneNumTv.setText(contactInfo.getName());
        } else {
            phoneNumTv.setText(contactInfo.getNumber());
        }


        TextView timeText = findViewById(R.id.time);


        Time currentTime = new Time();
        currentTime.setToNow();


        // Time's hour runs 0 to 23; 0:05 shows as 12:05 AM, 12:30 as 12:30 PM and 15:07 as 3:07
        // PM, because noon is first cut to 0 and then turned into 12.
        int hour = currentTime.hour;
        // Minutes are zero-padded to two digits, so 7 shows as 07.
        String min = String.format("%02d", currentTime.minute);
        String timeFlag = "AM";
        if (hour >= 12) {
            hour = hour - 12;
            timeFlag = "PM";
        }
        if (hour == 0) {
            hour = 12;
        }
        timeText.setText(hour + ":" + min + " " + timeFlag);

        findViewById(R.id.message_button).setOnClickListener(this);
        findViewById(R.id.call_button).setOnClickListener(this);


        RelativeLayout adLayout = findViewById(R.id.call_ad_layout);
        RelativeLayout adLayoutBg = findViewById(R.id.call_ad_layout_bg);
        adLayout.setVisibility(View.VISIBLE);
        AppUtils.animateBackground(adLayoutBg);
        adLayoutBg.setVisibility(View.VISIBLE);

        if (!useDuOptimize && carouselAd != null) {
            carouselAd.setAdListener(new NXADListener() {
                @Override
                public void onAdClosed() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onAdClosed");
                    }
                }

                @Override
                public void onError() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onError");
                    }
                }

                @Override
                public void onADReady() {

                }

                @Override
                public void onAdClicked() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onAdClicked");
                    }

                    Map<String, String> map = new HashMap<>();
                    map.put("click", "click");

                    map.put("type", String.valueOf(carouselAd.getType()));
                    // Only types 8 and 9 report; any other type reports nothing.
                    switch(type) {
                        case 9:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_missed_call_popup", map);
                            break;
                        case 8:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_finished_call_popup", map);
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onAdShow() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onAdShow");
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("show", "show");
                    map.put("type", String.valueOf(carouselAd.getType()));
                    switch(type) {
                        case 9:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_missed_call_popup", map);
                            break;
                        case 8:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_finished_call_popup", map);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onLoadSuccess() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onLoadSuccess");
                    }
                }

                @Override
                public void onLoadFail() {
                    if (DebugConfig.DEBUG) {
                        Log.d(logTag, "onLoadFail");
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("failed", "failed");
                    map.put("type", String.valueOf(carouselAd.getType()));
                    switch(type) {
                        case 9:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_missed_call_popup", map);
                            break;
                        case 8:
                            ReportHelper.reportEventWithParams(TimingTaskActivity.this, "Bannerad_finished_call_popup", map);
                            break;
                        default:
                            break;
                    }
                }
            });

            if (!FuncLimitChecker.checkFunctionLimited(TimingTaskActivity.this)) {
                carouselAd.fill(adLayout);
                carouselAd.show();
                carouselAd.onResume();
            }
        } else if (useDuOptimize && expressAd != null) {
            // Unlike the task page, an express failure here has no carousel fallback and does
            // nothing.
            expressAd.setAdListener(new NXADListener() {
                @Override
                public void onADReady() {

                }

                @Override
                public void onAdShow() {
                    expressAdShown = true;
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onLoadSuccess() {

                }

                @Override
                public void onLoadFail() {

                }
            });

            if (!FuncLimitChecker.checkFunctionLimited(TimingTaskActivity.this)) {
                expressAd.fill(adLayout);
                expressAd.show();
            }

        }

        // On this page the close button is shown after the ads are bound, whereas the task page
        // shows it first.
        showCloseButton();
    }


    /**
     * Makes the close button visible, sets its close image, tags it "close" and routes its taps to
     * onClick; the tag is what onClick checks before acting.
     */
    private void showCloseButton() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        closeButton.setImageResource(R.mipmap.auto_page_close_img);
        closeButton.setTag("close");

        closeButton.setOnClickListener(this);
    }

    /**
     * Dispatches on view id; the message and call branches need contactInfo from initCallView, and
     * the close branch needs interstitialAd from initAds.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.message_button) {
            String number = contactInfo.getNumber();

            // When the number equals the view_call_log text, an empty address is used, so the
            // messaging app opens with no recipient; the page finishes right after starting it.
            String smsNumber = getResources().getString(R.string.view_call_log).equals(number) ? "" : number;
            Uri smsToUri = Uri.parse("smsto:" + smsNumber);
            Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
            startActivity(intent);
            finish();

        } else if (id == R.id.call_button) {

            // dialContact starts the dialer and finishes the page before the permission check here
            // runs.
            dialContact();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }


        } else if (id == R.id.count_down_close) {
            // Ignores taps until showCloseButton has tagged the button.
            if (!TextUtils.equals("close", (String) closeButton.getTag())) {
                return;
            }


            // Express path: the ad is closed now and the page finishes 1.5 seconds later rather
            // than at once.
            if (useDuOptimize && expressAd != null && expressAdShown) {
                expressAd.close();

                TaskExecutor.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);

            } else {

                // A loaded video is played, its play time and the daily count are saved for the
                // next initAds check, and the page finishes at once; otherwise the interstitial is
                // shown and its listener finishes the page.
                if (fullScreenVideoAd != null) {
                    fullScreenVideoAd.show(this);
                    //记录下次播放时间
                    AppConfig.getInstance(this).setSceneFullscreenTime(System.currentTimeMillis());
                    //今日播放数+1
                    AppConfig.getInstance(this).setSceneFullscreenTimeShow(AppConfig.requireInstance().getSceneFullscreenTimeShow() + 1);
                    finish();
                } else {
                    interstitialAd.show(this);
                }
            }

        } else if (id == R.id.setting_btn) {
            // Passes the current type so the settings page opens for this event kind; the page
            // itself stays open.
            Intent intent = new Intent(this, SingleSettingActivity.class);
            intent.putExtra("type_extra", type);
            startActivity(intent);
        }


    }

    /**
     * Opens the dialer with the contact number filled in, or with an empty number for the
     * view_call_log text, then finishes the page; ACTION_DIAL only fills in the number and does
     * not place the call.
     */
    private void dialContact() {
        String number = contactInfo.getNumber();
        String dialNumber = getResources().getString(R.string.view_call_log).equals(number) ? "" : number;
        Uri telUri = Uri.parse("tel:" + dialNumber);
        Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
        startActivity(intent);
        finish();
    }


    /**
     * Left empty so the back key does not leave the page; it closes only through the buttons, the
     * ad callbacks or a call starting.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * All exits go through here: it destroys the carousel ad, schedules the next alarm through
     * AlarmScheduler and ends with no transition animation.
     */
    @Override
    public void finish() {
        Logger.log(logTag, "============Timing Task Activity Finish================");
        if (carouselAd != null) {
            Logger.log(logTag, "============NXCarouselAD Destory================");
            carouselAd.destory();
        }
        // Runs on every finish, including the early one from onCreate when the phone is busy.
        AlarmScheduler.scheduleAlarm(getApplicationContext());
        super.finish();
        overridePendingTransition(0, 0);
    }




    @Override
    protected void onResume() {
        super.onResume();


        // Forwards the resume to the carousel ad so it follows the activity lifecycle; an express
        // ad is not forwarded.
        if (carouselAd != null) {

            carouselAd.onResume();
        }
    }

    @Override
    protected void onPause() {
        Logger.log(logTag, "============Timing Task Activity Pause================");
        // Pauses the carousel ad before the activity itself pauses.
        if (carouselAd != null) {

            Logger.log(logTag, "============NXCarouselAD Pause================");
            carouselAd.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null only when onCreate returned early for a busy phone.
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }

        if (carouselAd != null) {

            carouselAd.destory();
        }
    }

    /**
     * Roll Chance chance 为百分比 真实概率chance / 100
     */
    public boolean rollPercentChance(int chance) {
        // Math.random()*100 truncates to 0..99 and the check uses <=, so chance 20 accepts 21
        // values (0 to 20), about 21 percent; chance 0 or less always fails and chance 99 or more
        // always passes.
        int dice = (int) (Math.random() * 100);
        if (chance > 0 && dice <= chance) {
            Logger.log(logTag, "Mokey Choose: " + dice);
            return true;
        }
        Logger.log(logTag, "Mokey Not Choose");
        return false;
    }

}
