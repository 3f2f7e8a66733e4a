/*
 * Runs a timed network speed-up screen with a one-shot Lottie animation. When the device is online
 * and no run finished in the last five minutes, a scan task built with this activity's handler
 * runs while the animation plays, and each handled message updates a rising peak speed, a
 * fluctuating second figure and a tip line. When the animation ends the task stops, both figures
 * and the finish time go to AppConfig, and the finish layout with the coin entry appears. A recent
 * finish shows that layout at once, offline a no-network layout replaces the scan, and leaving
 * sends a back broadcast tagged 11.
 */
package com.ixdazo.app.booster.ui;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nx.sdk.coinad.ad.NXFullScreenVideoAD;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.ActivityUtils;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.nxtools.app.cn3.booster.R;

import java.util.Random;

public class NetSpeedActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = NetSpeedActivity.class.getSimpleName();

    // UI Views
    private RelativeLayout scanningLayout;
    private TextView titleText;
    private ImageView backButton;
    private LottieAnimationView scanningAnimation;

    private LayoutInflater inflater;

    /**
     * ARGB value passed through BitmapUtils.toOpaqueColor before it becomes the status bar colour
     * on API 21 and later.
     */
    private int statusBarColor = 0xFF4189FB;

    /**
     * Highest speed sample seen so far; starts at 1 and never falls, because the handler replaces
     * it only with a sample at least as large.
     */
    private long currentSpeed = 1;
    /**
     * Base for the second figure, recomputed as 3 to 7 percent of currentSpeed each time
     * currentSpeed is replaced.
     */
    private long speedDelta = 0;
    /**
     * Last value shown in the second readout; saved next to currentSpeed when the animation ends.
     */
    private long fluctuatingSpeed = 0;

    /**
     * Each tip appears twice, so at one tip per handled message every tip stays on screen for two
     * messages.
     */
    private String[] tips = {"正在分析网络带宽", "正在分析网络带宽", "正在优化CDN加速", "正在优化CDN加速", "正在优化QoS能力", "正在优化QoS能力",
            "正在提升上网速度", "正在提升上网速度"};
    private int tipIndex = 0;

    // UI logic
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what 19 are handled, and none once the activity is finishing, so
            // late messages touch no views. The message's obj is read through toString() as a
            // long, so it must hold a decimal integer.
            if (msg.what != 19 || isFinishing()) {
                return false;
            }

            // logic for scanning task
            long speed = Long.valueOf(msg.obj.toString());
            // Smaller samples leave the peak alone, while an equal one still draws a new
            // speedDelta. Example: a sample of 2,000,000 replaces a peak of 1,500,000, and
            // nextInt(5) + 3 picks 3 to 7, so speedDelta becomes 60,000 to 140,000.
            if (currentSpeed <= speed) {
                currentSpeed = speed;
                // 3~7%
                speedDelta = currentSpeed * (new Random().nextInt(5) + 3) / 100;
            }

            ((TextView) findViewById(R.id.animation_temp)).setText(SizeFormatter.formatSizeValue(currentSpeed, false));
            ((TextView) findViewById(R.id.animation_unit)).setText(SizeFormatter.formatSizeUnit(currentSpeed, false) + "/s");

            // Integer arithmetic gives speedDelta times (1 - a/50 + b/50), with a from 0 to 5 and
            // b from 0 to 9, so the figure lands between 90 and 118 percent of speedDelta; with
            // speedDelta 50,000 that is 45,000 to 59,000.
            fluctuatingSpeed = (speedDelta - speedDelta * new Random().nextInt(6) / 50)
                    + (speedDelta * new Random().nextInt(10) / 50);
            ((TextView) findViewById(R.id.animation_temp1)).setText(
                    SizeFormatter.formatSizeValue(fluctuatingSpeed, false));
            ((TextView) findViewById(R.id.animation_unit1)).setText(
                    SizeFormatter.formatSizeUnit(fluctuatingSpeed, false) + "/s");
            // Once past the end the index is pinned to the last slot, so the final tip repeats for
            // every later message instead of running off the array.
            if (tips.length <= tipIndex) {
                tipIndex = tips.length - 1;
            }
            ((TextView) findViewById(R.id.text_tip)).setText(tips[tipIndex]);
            tipIndex++;
            return false;
        }
    });
    /**
     * Must stay below handler: field initialisers run top to bottom, so placing it above would
     * hand null to ActivityUtils. It is started in setupScanning and stopped when the animation
     * ends or in onDestroy.
     */
    private ActivityUtils scanTask = new ActivityUtils(this, handler);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTaskUtils.applyTaskDescription(this);
        setContentView(R.layout.activity_net_speed);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(statusBarColor));
        }
        inflater = LayoutInflater.from(this);

        refresh();
    }

    /**
     * Shared by onCreate and onActivityResult, so a return from any activity started for a result
     * rebuilds the screen. A launch carrying the extra from=notification also cancels notification
     * 10086.
     */
    private void refresh() {
        loadRewardAd(this, "net_result");
        setupScanning();
        String from = getIntent().getStringExtra("from");
        if (from != null && from.equals("notification")) {
            cancelNotification();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refresh();
    }

    private void cancelNotification() {
        NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        m.cancel(10086);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupScanning() {
        initViews();

        ((TextView) findViewById(R.id.main_title_text)).setText(R.string.junk_clean);

        scanningAnimation = findViewById(R.id.scanning_lottie);
        scanningLayout = findViewById(R.id.scanning_layout);
        titleText = findViewById(R.id.main_title_text);
        titleText.setText(R.string.net_speed);
        titleText.setVisibility(View.VISIBLE);

        backButton = findViewById(R.id.main_title_left_button);
        backButton.setOnClickListener(this);

        // The network check comes first, so offline the screen shows only the no-network layout
        // and neither the five-minute check nor the scan runs.
        if (!ActivityUtils.isNetworkAvailable(this)) {
            findViewById(R.id.no_net_layout).setVisibility(View.VISIBLE);
            scanningLayout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.main_title_text)).setText("当前无网络");
            return;
        }

        long lastCleanTime = AppConfig.requireInstance().getNetSpeedTime();
        // 5 * 60 * 1000 is 300,000 ms. A finish saved less than that ago skips the scan and shows
        // the finish layout with showEntryClick false; at or past five minutes the scan runs.
        if (System.currentTimeMillis() - lastCleanTime < 5 * 60 * 1000) {
            View root = findViewById(R.id.cool_finish_layout);
            scanningLayout.setVisibility(View.GONE);
            root.setVisibility(View.VISIBLE);
            showFinishLayout("", false);

            ((TextView) findViewById(R.id.main_title_text)).setText("网络加速成功");
        } else {
            scanningLayout.setVisibility(View.VISIBLE);

            scanTask.start();
            scanningAnimation.playAnimation();

            new NXFullScreenVideoAD(this, "test").fill();
            new NXFullScreenVideoAD(this, "test1").fill();
            new NXFullScreenVideoAD(this, "test2").fill();

            // Plays once so that onAnimationEnd fires and closes the scan; a looping animation
            // would never reach it.
            scanningAnimation.loop(false);
            scanningAnimation.addAnimatorListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ((TextView) findViewById(R.id.main_title_text)).setText("网络加速成功");
                    scanTask.stop();
                    // Stores the last values the handler left, plus the finish time that the
                    // five-minute check reads on the next visit.
                    AppConfig.requireInstance().setNetSpeedSize(currentSpeed);
                    AppConfig.requireInstance().setRandomNetSpeedSize(fluctuatingSpeed);
                    AppConfig.requireInstance().setNetSpeedTime(System.currentTimeMillis());
                    scanningLayout.setVisibility(View.GONE);
                    showFinishLayout("", true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            });
        }
    }

    /**
     * Gives the live speed figures the number font the other scan screens use.
     */
    private void initViews() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf");
        ((TextView) findViewById(R.id.animation_temp)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.animation_temp1)).setTypeface(typeFace);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_title_left_button) {
            onBackPressed();
        }
    }

    /**
     * Shows the finish layout and passes it to showCollectCoin with type 11, the same tag the back
     * broadcast carries; both callers here pass an empty title.
     */
    private void showFinishLayout(final String title, boolean showEntryClick) {
        View root = findViewById(R.id.cool_finish_layout);
        root.setVisibility(View.VISIBLE);
        showCollectCoin(this, root, title, showEntryClick, 11);
    }

    @Override
    public void onBackPressed() {
        // If cpuAd exists and consumes the back press, the screen stays open and no broadcast is
        // sent.
        if (cpuAd != null && cpuAd.onBackPressed()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(getPackageName() + "BACK_ACTION");
        intent.putExtra("type_extra", 11);
        sendBroadcast(intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the animation ends, since otherwise only onAnimationEnd stops the
        // task.
        scanTask.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Must follow super.startActivity so the forward slide applies to that launch.
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so the reverse slide applies to the close.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
