/*
 * Runs the result screen shown after an optimisation task: a finish animation, then a result card
 * filled from values stored in AppConfig, with coin buttons backed by reward video ads. The flow
 * starts in showCollectCoin, which plays the Lottie finish animation. When that animation ends, it
 * posts showResultAnimation after 300 ms. showResultAnimation fills the headline views, slides the
 * header up and pushes the content card in. When the push ends it calls initResultContent with
 * immediate set to false. Every coin button leads to showRewardAd, which shares the rewardAd field
 * with createRewardAd and loadRewardAd. pageType selects the content: 0–3, 5, 6, 7, 8 and 11 have
 * branches here.
 */
package com.ixdazo.app.booster.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nx.sdk.coinad.CoinAD;
import com.nx.sdk.coinad.activity.ActivityMonitor;
import com.nx.sdk.coinad.ad.NXCarouselAD;
import com.nx.sdk.coinad.ad.NXCpuAD;
import com.nx.sdk.coinad.ad.NXFullScreenVideoAD;
import com.nx.sdk.coinad.ad.NXInterstitialAD;
import com.nx.sdk.coinad.ad.NXRewardAD;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.listener.NXRewardADListener;
import com.nx.sdk.coinad.listener.NXVideoADListener;
import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.settings.ReportHelper;
import com.ixdazo.app.booster.util.ActivityUtils;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.ResultNavigator;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.ixdazo.app.booster.util.TempFormatter;
import com.ixdazo.app.booster.util.ToastUtils;
import com.ixdazo.app.booster.view.LockScrollView;
import com.nxtools.app.cn3.booster.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared reward ad for the coin buttons. createRewardAd replaces it with a new instance each
     * time it runs, and showRewardAd reads whatever instance is current.
     */
    public NXRewardAD rewardAd;
    public boolean hasResult = false;
    /**
     * News fragment that initResultContent creates and attaches, but only when the function-limit
     * check passes. It is handed to the scroll view so the two can work together.
     */
    public NXCpuAD cpuAd;
    private NXCarouselAD carouselAd;


    /**
     * A non-null savedInstanceState means the activity is being rebuilt from saved state, so
     * SplashActivity is started on top of it. This activity is not finished here, so it stays in
     * the back stack below the splash.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Intent intent = new Intent(BaseActivity.this, SplashActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Wrapped in try/catch so any exception from super or the ad calls is only printed and the
     * resume completes.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (carouselAd != null) {
                carouselAd.onResume();
            }

            // Set to true here and back to false in onPause, so the monitor's flag follows whether
            // this screen is in the foreground.
            ActivityMonitor.setSelfResume(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            if (carouselAd != null) {
                carouselAd.onPause();
            }

            ActivityMonitor.setSelfResume(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (carouselAd != null) {
            carouselAd.destory();
        }
    }

    /**
     * Left empty: the activity implements OnClickListener but does no shared click handling of its
     * own.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Fills the card inside rootView's result_content_layout for pageType and wires its coin
     * button. pageTypes 0–3 show the stored cleaned size, 5 the general cleaned size, 6 the freed
     * memory, 7 the cool-down temperature, 8 the battery-saver app count and 11 the network speed.
     * Any other value skips the switch but still gets the shared layout, coin and news setup
     * below. A non-empty successPage hides the number and description in favour of the "optimized"
     * view for 6, 7 and 8. immediate decides whether the coin layouts show.
     */
    public void initResultContent(final int pageType, final View rootView, BaseActivity activity, final String successPage, final boolean immediate) {
        if (DebugConfig.enabled)
            Log.d(TAG, "initReslutContent:");
        // Views are looked up inside resultContent because ids such as result_layout and
        // collect_coin_layout appear both there and directly under rootView. Looking them up from
        // the wrong root would change a different copy.
        final View resultContent = rootView.findViewById(R.id.result_content_layout);
        RelativeLayout topLayout = rootView.findViewById(R.id.top_layout);
        topLayout.setVisibility(View.VISIBLE);
        TextView mCleanData = resultContent.findViewById(R.id.clean_data);
        TextView optimized = resultContent.findViewById(R.id.optimized);
        TextView mDescription = resultContent.findViewById(R.id.description);
        switch (pageType) {
            case 0:
            case 1:
            case 2:
            case 3:
                topLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_FF4189FB));
                mCleanData.setTypeface(Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf"));
                // The stored size is an already-formatted string. "0B" or "0.0B" means nothing was
                // found, so a "very clean" label replaces the number and the description is
                // blanked. A null value falls to the else branch.
                String cleaned = AppConfig.getInstance(BaseActivity.this).getWxCleanedTrashSize();
                if (cleaned != null && (cleaned.equals("0B") || cleaned.equals("0.0B"))) {
                    cleaned = "非常干净";
                    mDescription.setText("");
                } else {
                    mDescription.setText(activity.getResources().getString(R.string.cleaned_1));
                }
                // Resets the stored size after it is read, so the next visit shows the clean label
                // unless a new clean stores a fresh size.
                AppConfig.requireInstance().setWxCleanedTrashSize("0B");
                // Html.fromHtml lets the stored string carry markup such as styled units.
                mCleanData.setText(Html.fromHtml(cleaned));
                break;
            case 5:
                topLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_FF4189FB));
                mCleanData.setTypeface(Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf"));
                String str = AppConfig.getInstance(BaseActivity.this).getCleanedTrashSize();
                // A null or empty stored size falls back to the fixed text "30.9MB", so the card
                // is never blank.
                if (TextUtils.isEmpty(str)) {
                    str = "30.9MB";
                }
                mDescription.setText(activity.getResources().getString(R.string.cleaned_1));
                mCleanData.setText(Html.fromHtml(str));
                break;
            case 6:
                topLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_FF4189FB));
                mCleanData.setTypeface(Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf"));
                // Scales the stored memory figure by 1024 in long arithmetic before formatting.
                // For example, 2048 becomes 2097152, and a large value cannot overflow int on the
                // way.
                mCleanData.setText(SizeFormatter.formatSize(AppConfig.getInstance(BaseActivity.this).getCanCleanMem() * 1024L));
                if (!TextUtils.isEmpty(successPage)) {
                    mCleanData.setVisibility(View.GONE);
                    mDescription.setVisibility(View.GONE);
                    optimized.setVisibility(View.VISIBLE);
                } else {
                    mCleanData.setVisibility(View.VISIBLE);
                    mDescription.setVisibility(View.VISIBLE);
                    mDescription.setText(activity.getResources().getString(R.string.boosted));
                    optimized.setVisibility(View.GONE);
                }
                break;
            case 7:
                topLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_FF00B27D));
                mCleanData.setTypeface(Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf"));
                if (!TextUtils.isEmpty(successPage)) {
                    mCleanData.setVisibility(View.GONE);
                    mDescription.setVisibility(View.GONE);
                    optimized.setVisibility(View.VISIBLE);
                } else {
                    mCleanData.setVisibility(View.VISIBLE);
                    mDescription.setVisibility(View.VISIBLE);
                    mDescription.setText(activity.getResources().getString(R.string.cool_down));
                    optimized.setVisibility(View.GONE);
                }
                // The number and unit are built separately so their order can be swapped: with
                // temp "36" and unit "X", the text is "36X", or "X36" when the language is "ar" or
                // "fa".
                String unit = TempFormatter.getTempUnit(BaseActivity.this);
                String temp = TempFormatter.formatTemp(BaseActivity.this, AppConfig.getInstance(BaseActivity.this).getCooldownTemp());
                String systemLanguage = Locale.getDefault().getLanguage().toLowerCase();
                mCleanData.setText(temp + unit);
                if (systemLanguage.equals("ar") || systemLanguage.equals("fa")) {//如果系统语言是阿拉伯语则从左往右排版变为从右往左排
                    mCleanData.setText(unit + temp);
                }
                break;
            case 8:
                topLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_FF29AF57));
                mCleanData.setTypeface(Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf"));
                // Appending "" turns the count into a String; passing an int to setText would look
                // it up as a string resource id instead.
                mCleanData.setText(AppConfig.getInstance(BaseActivity.this).getBatterySaveApps() + "");
                if (!TextUtils.isEmpty(successPage)) {
                    mCleanData.setVisibility(View.GONE);
                    mDescription.setVisibility(View.GONE);
                    optimized.setVisibility(View.VISIBLE);
                } else {
                    mCleanData.setVisibility(View.VISIBLE);
                    mDescription.setVisibility(View.VISIBLE);
                    mDescription.setText(activity.getResources().getString(R.string.battery_daring_apps));
                    optimized.setVisibility(View.GONE);
                }
                break;
            case 11:
                // The full-screen video ad is built only when the limit check returns false. Its
                // listener shows the ad as soon as it loads and ignores every other callback.
                // fill() is called after the listener is set, so the load result reaches it.
                if (!FuncLimitChecker.checkFunctionLimited(BaseActivity.this)) {
                    final NXFullScreenVideoAD fullScreenAd = new NXFullScreenVideoAD(this, "net_speed_finish");
                    fullScreenAd.setAdListener(new NXVideoADListener() {
                        @Override
                        public void onLoadSuccess() {
                            fullScreenAd.show(BaseActivity.this);
                        }

                        @Override
                        public void onLoadFail() {

                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onError() {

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
                    });
                    fullScreenAd.fill();
                }


                ImageView imageLeft = resultContent.findViewById(R.id.image_left);
                topLayout.setBackground(getResources().getDrawable(R.drawable.net_speed_bg));
                mCleanData.setTypeface(Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf"));
                // Both values are read from AppConfig before being reset at the end of this case.
                // showCollectCoin reads the same pair earlier in the flow, before the reset
                // happens.
                long netSpeedSize = AppConfig.requireInstance().getNetSpeedSize();
                long randomNetSpeedSize = AppConfig.requireInstance().getRandomNetSpeedSize();
                // 0 and 1 are special values. 0 shows a network-already-optimised message with the
                // ok icon, and 1 shows a no-network message with the no-network icon. Any other
                // value is treated as a real speed.
                if (netSpeedSize == 0 || netSpeedSize == 1) {
                    if (netSpeedSize == 0) {
                        mCleanData.setText("网络已优化过");
                        imageLeft.setBackground(getResources().getDrawable(R.mipmap.net_ok));
                    } else {
                        mCleanData.setText("当前无网络，请检查网络连接");
                        imageLeft.setBackground(getResources().getDrawable(R.mipmap.net_no));
                    }
                } else {
                    // The current speed is the sum of both values, and the gain is the random part
                    // alone. For example, 1000 and 200 give a current speed of
                    // formatSizeValue(1200)/s and a gain of formatSizeValue(200)/s.
                    mCleanData.setText("当前网速" + SizeFormatter.formatSizeValue(netSpeedSize + randomNetSpeedSize, true) + "/s,\n提升" + SizeFormatter.formatSizeValue(randomNetSpeedSize, true) + "/s");
                    imageLeft.setBackground(getResources().getDrawable(R.mipmap.net_ok));
                }
                // Clearing both values makes the next visit fall into the already-optimised
                // branch, unless new values are stored first.
                AppConfig.requireInstance().setNetSpeedSize(0);
                AppConfig.requireInstance().setRandomNetSpeedSize(0);
                break;
        }
        ViewGroup resultLayout = resultContent.findViewById(R.id.result_layout);
        resultLayout.setVisibility(View.VISIBLE);
        ViewGroup resultRootLayout = rootView.findViewById(R.id.result_layout);
        RelativeLayout collect_coin_layout = resultContent.findViewById(R.id.collect_coin_layout);
        RelativeLayout collect_coin_layout_root = rootView.findViewById(R.id.collect_coin_layout);
        LinearLayout collection_coins_completed_layout = rootView.findViewById(R.id.collection_coins_completed_layout);
        LinearLayout collection_coins_completed_layout1 = resultContent.findViewById(R.id.collection_coins_completed_layout);
        if (DebugConfig.enabled)
            Log.d(TAG, "justCleaned:" + immediate);
        // When immediate is true, the coin layouts under both rootView and resultContent are
        // shown. When it is false, only the rootView copy is hidden, and the copy in the card
        // keeps its current state.
        if (immediate) {
            collect_coin_layout_root.setVisibility(View.VISIBLE);
            collect_coin_layout.setVisibility(View.VISIBLE);
        } else {
            collect_coin_layout_root.setVisibility(View.GONE);
        }
        TextView collectCoinButton_result = rootView.findViewById(R.id.collect_coin_btn_result);
        // This button sits under rootView, but the reward flow is given resultContent as the
        // layout it works on.
        collectCoinButton_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebugConfig.enabled)
                    Log.d(TAG, "onClick:");
                showRewardAd(activity, pageType, rootView, resultContent);
            }
        });

        LockScrollView scrollView = rootView.findViewById(com.bun.miitmdid.R.id.scrollView);
        FrameLayout frameLayout = rootView.findViewById(R.id.news_content_layout);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        // The news area is sized to the screen height minus 56dp. For example, a 1920px screen at
        // 3x density gives 1920 − 168 = 1752px.
        params3.height = AppUtils.getScreenHeight() - AppUtils.dipToPx(this, 56);
        frameLayout.setLayoutParams(params3);
        // CoinAD is initialised on every call, before the news fragment below may be created.
        CoinAD.init(this.getApplication());
        // When the limit check passes, the news fragment is committed into news_content_layout.
        // The scroll view gets both the top layout and the fragment. Otherwise the news frame is
        // hidden.
        if (!FuncLimitChecker.checkFunctionLimited(BaseActivity.this)) {
            frameLayout.setVisibility(View.VISIBLE);
            FragmentTransaction mTransaction = activity.getSupportFragmentManager().beginTransaction();
            cpuAd = new NXCpuAD();
            mTransaction.add(R.id.news_content_layout, cpuAd);
            mTransaction.commit();
            scrollView.setTopView(findViewById(R.id.top_layout));
            scrollView.setNxCpuAD(cpuAd);
        } else {
            frameLayout.setVisibility(View.GONE);
        }

        if (!ActivityUtils.isNetworkAvailable(activity)) {
            return;
        }
    }

    /**
     * Starts the result flow. It makes rootView visible, sets both coin buttons' text, fills the
     * speed figures for pageType 11 and plays the finish animation. When the animation ends, it
     * hands off to showResultAnimation with the same arguments.
     */
    public void showCollectCoin(final BaseActivity activity, final View rootView, final String successPage, boolean immediate, final int pageType) {
        rootView.setVisibility(View.VISIBLE);
        // An empty click listener makes rootView take the taps itself, so they do not fall through
        // to views behind it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView collectCoinButton = rootView.findViewById(R.id.collect_coin_btn);

        String collect_coins = getResources().getString(R.string.collect_coins);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The collect_coins format string gets "1" as its argument, and the same text is used on
        // the button under rootView and on the card's button.
        String text = String.format(collect_coins, "1");

        collectCoinButton.setText(text);
        ((TextView) rootView.findViewById(R.id.collect_coin_btn_result)).setText(text);

        if (pageType == 11) {
            // These values are still unreset at this point, because initResultContent clears them
            // only later in the flow.
            long netSpeedSize = AppConfig.requireInstance().getNetSpeedSize();
            long randomNetSpeedSize = AppConfig.requireInstance().getRandomNetSpeedSize();
            // When both values are zero, unit1 shows an already-optimised message and the other
            // three fields are hidden. Otherwise temp and unit show the base speed, and temp1 and
            // unit1 show base plus random, each split into number and unit.
            if (netSpeedSize == 0 && randomNetSpeedSize == 0) {
                ((TextView) rootView.findViewById(R.id.unit1)).setText("网络已优化过\n当前为最佳状态");
                rootView.findViewById(R.id.temp1).setVisibility(View.GONE);
                rootView.findViewById(R.id.unit).setVisibility(View.GONE);
                rootView.findViewById(R.id.temp).setVisibility(View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.temp)).setText(SizeFormatter.formatSizeValue(netSpeedSize, false));
                ((TextView) rootView.findViewById(R.id.unit)).setText(SizeFormatter.formatSizeUnit(netSpeedSize, false) + "/s");
                ((TextView) rootView.findViewById(R.id.temp1)).setText(SizeFormatter.formatSizeValue(netSpeedSize + randomNetSpeedSize, false));
                ((TextView) rootView.findViewById(R.id.unit1)).setText(SizeFormatter.formatSizeUnit(netSpeedSize + randomNetSpeedSize, false) + "/s");
            }
        }

        final LottieAnimationView finishAnimation = rootView.findViewById(R.id.finish_animation);
        finishAnimation.playAnimation();

        finishAnimation.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Nothing more runs if the activity is already finishing, so a closing screen is
                // not animated or given delayed work.
                if (!BaseActivity.this.isFinishing()) {
                    // For pageType 11, result_layout is not revealed here; it becomes visible
                    // later in showResultAnimation.
                    if (pageType != 11) {
                        ViewGroup resultLayout = rootView.findViewById(R.id.result_layout);
                        resultLayout.setVisibility(View.VISIBLE);
                    }

                    // The 300 ms delay leaves a short gap between the finish animation and the
                    // result transition.
                    TaskExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResultAnimation(activity, pageType, finishAnimation, rootView, successPage, immediate);
                        }
                    }, 300);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }


    /**
     * Moves from the finish animation to the result card. It fills headline views under rootView
     * for pageTypes 5–8 and reports a show event for each. It runs four 750 ms animations together
     * and pushes the content card in. It also wires both coin buttons to showRewardAd.
     */
    private void showResultAnimation(final BaseActivity activity, final int pageType, final LottieAnimationView finishAnimation, final View rootView, final String successPage, final boolean immediate) {

        // Built with TAG as its second argument. Its listener reports show, click and load-fail
        // under "Interad_second", each with the ad type and this activity's class name. The other
        // callbacks do nothing.
        final NXInterstitialAD interstitialAd = new NXInterstitialAD(activity, TAG);
        interstitialAd.setAdListener(new NXADListener() {
            @Override
            public void onAdShow() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "show");
                params.put("type", interstitialAd.getType());
                params.put("activity", activity.getLocalClassName());
                ReportHelper.reportEventWithParams(activity, "Interad_second", params);
            }

            @Override
            public void onAdClicked() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "click");
                params.put("type", interstitialAd.getType());
                params.put("activity", activity.getLocalClassName());
                ReportHelper.reportEventWithParams(activity, "Interad_second", params);
            }

            @Override
            public void onLoadFail() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "fail");
                params.put("type", interstitialAd.getType());
                params.put("activity", activity.getLocalClassName());
                ReportHelper.reportEventWithParams(activity, "Interad_second", params);
            }


            @Override
            public void onAdClosed() {


            }

            @Override
            public void onADReady() {

            }

            @Override
            public void onLoadSuccess() {

            }

            @Override
            public void onError() {

            }
        });

        TextView temp;
        int height = AppUtils.getScreenHeight();
        // Only pageTypes 5, 6, 7 and 8 have cases here. For 0–3 and 11 the headline views keep
        // whatever earlier steps put in them.
        switch (pageType) {
            case 5:
                ReportHelper.reportEvent(activity, "BOOSTER_Resultpage_clean_show");
                TextView textView = rootView.findViewById(R.id.clean_data);
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf"));
                String cleaned = AppConfig.getInstance(BaseActivity.this).getCleanedTrashSize();
                if (TextUtils.isEmpty(cleaned)) {
                    cleaned = "30.9MB";
                }
                textView.setText(Html.fromHtml(cleaned));
                break;
            case 6:
                ReportHelper.reportEvent(activity, "BOOSTER_Resultpage_booster_show");
                TextView boosted = rootView.findViewById(R.id.boosted);
                boosted.setTypeface(Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf"));
                TextView optimized = rootView.findViewById(R.id.optimized);
                TextView mDescription = rootView.findViewById(R.id.description);
                boosted.setText(SizeFormatter.formatSize(AppConfig.getInstance(BaseActivity.this).getCanCleanMem() * 1024L));
                if (!TextUtils.isEmpty(successPage)) {
                    boosted.setVisibility(View.GONE);
                    mDescription.setVisibility(View.GONE);
                    optimized.setVisibility(View.VISIBLE);
                } else {
                    boosted.setVisibility(View.VISIBLE);
                    mDescription.setVisibility(View.VISIBLE);
                    optimized.setVisibility(View.GONE);
                }
                break;
            case 7:
                ReportHelper.reportEvent(activity, "BOOSTER_Resultpage_cpu_show");
                temp = rootView.findViewById(R.id.temp);
                temp.setTypeface(Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf"));
                optimized = rootView.findViewById(R.id.optimized);
                mDescription = rootView.findViewById(R.id.description);
                if (!TextUtils.isEmpty(successPage)) {
                    temp.setVisibility(View.GONE);
                    mDescription.setVisibility(View.GONE);
                    optimized.setVisibility(View.VISIBLE);
                } else {
                    temp.setVisibility(View.VISIBLE);
                    mDescription.setVisibility(View.VISIBLE);
                    optimized.setVisibility(View.GONE);
                }
                String unit2 = TempFormatter.getTempUnit(BaseActivity.this);
                String temp2 = TempFormatter.formatTemp(BaseActivity.this, AppConfig.getInstance(BaseActivity.this).getCooldownTemp());
                String systemLanguage = Locale.getDefault().getLanguage().toLowerCase();
                temp.setText(temp2 + unit2);
                if (systemLanguage.equals("ar") || systemLanguage.equals("fa")) {//如果系统语言是阿拉伯语则从左往右排版变为从右往左排
                    temp.setText(unit2 + temp2);
                }
                break;
            case 8:
                ReportHelper.reportEvent(activity, "BOOSTER_Resultpage_saver_show");
                TextView apps_num = rootView.findViewById(R.id.apps_num);
                apps_num.setTypeface(Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf"));
                apps_num.setText(AppConfig.getInstance(BaseActivity.this).getBatterySaveApps() + "");
                optimized = rootView.findViewById(R.id.optimized);
                mDescription = rootView.findViewById(R.id.description);
                if (!TextUtils.isEmpty(successPage)) {
                    apps_num.setVisibility(View.GONE);
                    mDescription.setVisibility(View.GONE);
                    optimized.setVisibility(View.VISIBLE);
                } else {
                    apps_num.setVisibility(View.VISIBLE);
                    mDescription.setVisibility(View.VISIBLE);
                    optimized.setVisibility(View.GONE);
                }
                break;
        }

        final ViewGroup resultLayout = rootView.findViewById(R.id.result_layout);
        resultLayout.setVisibility(View.VISIBLE);

        // getLocationOnScreen writes x and then y into the array, so position[1] is the header's
        // top edge on screen.
        final int[] position = new int[2];
        resultLayout.getLocationOnScreen(position);
        // dividerY is the distance from the header's top down to the bottom of a 56dp toolbar
        // under the status bar. For example, a top of 900px, a toolbar of 168px and a status bar
        // of 72px give 660, so translating by −660 puts the header at y 240.
        final int dividerY = (int) ((float) position[1] - (AppUtils.dipToPx(activity, 56) + AppUtils.getStatusBarHeight(activity)));

        final RelativeLayout collect_coin_layout = rootView.findViewById(R.id.collect_coin_layout);

        final View resultContentLayout = rootView.findViewById(R.id.result_content_layout);

        final ViewGroup resultRootLayout = resultContentLayout.findViewById(R.id.result_layout);

        collect_coin_layout.setVisibility(View.GONE);

        // The 108dp top margin offsets the card while the push animation runs; it is set back to 0
        // when that animation ends.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultContentLayout.getLayoutParams();
        params.topMargin = AppUtils.dipToPx(activity, 108);
        resultContentLayout.setLayoutParams(params);

        // Slide the result header and the coin layout up to just below the toolbar.
        ObjectAnimator animatorResult = ObjectAnimator.ofFloat(resultLayout, "translationY", -dividerY);
        animatorResult.setDuration(750);
        animatorResult.start();

        ObjectAnimator animatorCollect = ObjectAnimator.ofFloat(collect_coin_layout, "translationY", -dividerY);
        animatorCollect.setDuration(750);
        animatorCollect.start();

        // The finish animation moves up by half the screen height using integer division, so a
        // 1920px screen gives −960. At the same time it fades from alpha 1 to 0 over the same 750
        // ms.
        ObjectAnimator animatorTop = ObjectAnimator.ofFloat(finishAnimation, "translationY", -height / 2);
        animatorTop.setDuration(750);
        animatorTop.start();

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(finishAnimation, "alpha", 1.0f, 0.0f);
        animatorAlpha.setDuration(750);
        animatorAlpha.start();

        resultContentLayout.setVisibility(View.VISIBLE);

        Animation animationResult = AnimationUtils.loadAnimation(activity, R.anim.push_result_animation);

        resultContentLayout.startAnimation(animationResult);
        animationResult.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultContentLayout.getLayoutParams();
                params.topMargin = 0;
                resultContentLayout.setLayoutParams(params);
                // immediate is passed as false here, so initResultContent hides the coin layout
                // under rootView once the card has settled.
                initResultContent(pageType, rootView, activity, successPage, false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // When the header slide ends, the faded finish animation is set invisible. ResultNavigator
        // is told the result is showing only if the activity is still alive.
        animatorResult.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finishAnimation.setVisibility(View.INVISIBLE);
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                ResultNavigator.getInstance(BaseActivity.this).onResultShown(BaseActivity.this);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        LinearLayout collection_coins_completed_layout = rootView.findViewById(R.id.collection_coins_completed_layout);
        LinearLayout collection_coins_completed_layout1 = resultContentLayout.findViewById(R.id.collection_coins_completed_layout);


        TextView collectCoinButton = rootView.findViewById(R.id.collect_coin_btn);
        RelativeLayout relativeLayout = resultContentLayout.findViewById(R.id.collect_coin_layout);
        TextView collectCoinButton_result = resultContentLayout.findViewById(R.id.collect_coin_btn_result);
        // Both buttons clear any running push animation on the card before starting the reward
        // flow, so the card does not keep animating under the ad.
        collectCoinButton_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultContentLayout.clearAnimation();
                showRewardAd(activity, pageType, rootView, resultContentLayout);
            }
        });

        collectCoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultContentLayout.clearAnimation();
                showRewardAd(activity, pageType, rootView, resultContentLayout);
            }
        });
    }

    /**
     * Handles a coin tap. It reports the click, and with no network it only shows a toast.
     * A cached ad is shown at once. Otherwise rewardAd is replaced with a new instance (or made,
     * on a screen that loaded none), which is filled and shown only when the limit check passes.
     */
    private void showRewardAd(final BaseActivity activity, final int pageType, final View rootView, final View resultContentLayout) {
        ReportHelper.reportEvent(activity, "BOOSTER_Resultpage_coinget_click");

        if (DebugConfig.enabled)
            Log.d(TAG, "mNxRewardAd cached:" + rewardAd.cached());
        if (!ActivityUtils.isNetworkAvailable(activity)) {
            ToastUtils.showNetworkError(BoostApplication.getInstance());
            return;
        }
        // The current ad is kept only if it is non-null and already cached. Otherwise
        // createRewardAd puts a new instance in rewardAd, and that instance is filled only when
        // the limit check passes.
        if (rewardAd == null || !rewardAd.cached()) {
            createRewardAd(activity);
        }

        // A cached ad is shown at once. An uncached one is filled and shown only when the limit
        // check returns false. When that check returns true, nothing is shown.
        if (rewardAd.cached()) {
            rewardAd.show(activity);
        } else if (!FuncLimitChecker.checkFunctionLimited(BaseActivity.this)) {
            rewardAd.fill();
            rewardAd.show(activity);
        }

        // The listener reports load-fail, click and show events under an event name chosen by
        // pageType: 6, 7, 5 and 8 each have their own, and other page types report nothing. Each
        // map holds one key naming the action, plus the ad type as a string.
        rewardAd.setAdListener(new NXRewardADListener() {
            @Override
            public void onLoadSuccess() {
                if (DebugConfig.enabled)
                    Log.d(TAG, "nxRewardAd onLoadSuccess");
            }

            @Override
            public void onLoadFail() {
                if (DebugConfig.enabled)
                    Log.d(TAG, "nxRewardAd onLoadFail");
                Map<String, String> param = new HashMap<>();
                param.put("failed", "failed");
                param.put("type", rewardAd.getType() + "");
                switch (pageType) {
                    case 6:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_quicken_repage_coinget", param);
                        break;
                    case 7:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_cool_repage_coinget", param);
                        break;
                    case 5:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_Repage_clean", param);
                        break;
                    case 8:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_battery_repage_coinget", param);
                        break;
                }
            }

            @Override
            public void onAdClicked() {
                if (DebugConfig.enabled)
                    Log.d(TAG, "nxRewardAd onAdClicked");
                Map<String, String> param = new HashMap<>();
                param.put("click", "click");
                param.put("type", rewardAd.getType() + "");
                switch (pageType) {
                    case 6:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_quicken_repage_coinget", param);
                        break;
                    case 7:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_cool_repage_coinget", param);
                        break;
                    case 5:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_Repage_clean", param);
                        break;
                    case 8:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_battery_repage_coinget", param);
                        break;
                }
            }

            @Override
            public void onAdShow() {
                if (DebugConfig.enabled)
                    Log.d(TAG, "nxRewardAd onAdShow");
                Map<String, String> param = new HashMap<>();
                param.put("show", "show");
                param.put("type", rewardAd.getType() + "");
                switch (pageType) {
                    case 6:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_quicken_repage_coinget", param);
                        break;
                    case 7:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_cool_repage_coinget", param);
                        break;
                    case 5:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_Repage_clean", param);
                        break;
                    case 8:
                        ReportHelper.reportEventWithParams(activity, "Rewardad_battery_repage_coinget", param);
                        break;
                }
            }

            @Override
            public void onAdClosed() {
                if (DebugConfig.enabled)
                    Log.d(TAG, "nxRewardAd onAdClosed");
            }

            @Override
            public void onError() {

            }

            @Override
            public void onVideoComplele() {
                if (DebugConfig.enabled)
                    Log.d(TAG, "nxRewardAd onVideoComplele");
            }

            @Override
            public void onVideoSkip() {
                if (DebugConfig.enabled)
                    Log.d(TAG, "nxRewardAd onVideoSkip");
            }

            @Override
            public void onVideoError() {
                if (DebugConfig.enabled)
                    Log.d(TAG, "nxRewardAd onVideoError");
            }

            @Override
            public void onVideoBarClicked() {
                if (DebugConfig.enabled)
                    Log.d(TAG, "nxRewardAd onVideoBarClicked");
            }

            @Override
            public void onReward() {
                if (DebugConfig.enabled)
                    Log.d(TAG, "nxRewardAd onReward");
            }
        });
    }


    /**
     * Fills a fresh rewardAd ahead of any coin tap, so showRewardAd can find it cached and show it
     * at once. The userid argument is not passed on.
     */
    public void loadRewardAd(Activity activity, String userid) {
        createRewardAd(activity);
    }

    /**
     * Always replaces the shared rewardAd, built on this activity with the fixed string "userid".
     * Loading starts only when checkFunctionLimited returns false; otherwise the new ad stays
     * unfilled.
     */
    private void createRewardAd(Activity activity) {
        rewardAd = new NXRewardAD(this, "userid");
        if (!FuncLimitChecker.checkFunctionLimited(BaseActivity.this)) {
            rewardAd.fill();
        }
    }

    /**
     * Does nothing in this class.
     */
    public void onResultDismissed() {
    }

    /**
     * Used as the log tag and also as the placement argument of the interstitial ad in
     * showResultAnimation.
     */
    private static final String TAG = "BaseActivity";
}
