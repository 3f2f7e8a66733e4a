/*
 * Runs the home screen: it shows a health score and a trash-size figure, drives the color and
 * rotation animations around them, and routes taps on the feature tiles to other activities.
 * onCreateView inflates the layout, starts the interstitial ad and calls initViews, which binds
 * the listeners, starts the carousel ad and calls refreshCleanState. refreshCleanState chooses one
 * of three bands from the time since the last clean and sets a random score and the visible
 * layouts; initAnimations then plays either the full boost animation or the static idle colors for
 * that score. In the need-clean band a junk scan is started, and its callbacks reportFile and
 * onCancel update the trash-size text on the main thread through showTrashSize's count-up
 * animator. The static MainActivity.sTrashSize carries the shown size across refreshes, and
 * launches go through the host MainActivity with request code 99.
 */
package com.ixdazo.app.booster.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nx.sdk.coinad.ad.NXCarouselAD;
import com.nx.sdk.coinad.ad.NXInterstitialAD;
import com.nx.sdk.coinad.listener.NXADListener;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.scan.CleanManager;
import com.ixdazo.app.booster.scan.ScanListener;
import com.ixdazo.app.booster.scan.TrashCleanHandler;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.settings.PermissionChecker;
import com.ixdazo.app.booster.settings.ReportHelper;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.ixdazo.app.booster.util.DialogHelper;
import com.ixdazo.app.booster.util.MemoryUtils;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.ixdazo.app.booster.view.MainpageAnimationView;
import com.ixdazo.app.booster.view.RadarView;
import com.nxtools.app.cn3.booster.R;

/**
 * Serves as the click listener for its own buttons and as the ScanListener of the junk scan
 * handler it creates in refreshCleanState. The host activity must be MainActivity, because many
 * paths cast getActivity() to it.
 */
public class MainpageFragment extends Fragment implements View.OnClickListener, ScanListener {

    private View rootView;
    /**
     * Used as the log tag and also as the last argument of the carousel ad constructor, so
     * changing it changes more than log output.
     */
    private static final String TAG = "a";
    private long lastCheckTime = 0;
    private RelativeLayout purseLayout;
    // Time span after a clean during which the device counts as freshly cleaned
    private static final int INTERVAL_FRESH_CHECK = 10 * 60 * 1000;
    private int freshWindowMs = INTERVAL_FRESH_CHECK;
    public RelativeLayout mainpageBg;
    /**
     * Overwritten by refreshCleanState before any animation reads it. The bands it can take are
     * 90–100 (Math.random()*11+90, because random is below 1), 60–89 and 10–60, so a value of
     * exactly 60 from the lowest band is colored as the middle band.
     */
    private int score = 33;
    private RelativeLayout bigBtn;
    private TextView tapBtn;
    private ImageView turboSvgImage;
    private ImageView turboPngImage;
    private ImageView permissionButton;
    private boolean hasShownAd = false;
    private RadarView radarView;
    private MainpageAnimationView animationView;
    /**
     * Passed to JunkCleanActivity as show_animation_extra; it is false right after the full boost
     * animation has played and true when the idle state was shown.
     */
    private boolean showAnimation = true;
    /**
     * Gates the random placeholder and the creation of the junk scanner, so a second
     * refreshCleanState on the same instance starts no new scan.
     */
    private boolean firstRun = true;
    /**
     * Latest size from reportFile, whether or not it was shown; a finished count-up continues to
     * it if it is larger than lastTrashSize.
     */
    private long pendingTrashSize;
    private long lastAnimTime = 0;
    /**
     * Target of the most recent showTrashSize call and the start value of the next count-up; 0
     * means nothing has been shown yet and always allows a count-up.
     */
    private long lastTrashSize;
    /**
     * Newest count-up animator; older animators still running compare themselves to it and stop
     * writing, and onCancel cancels it before writing the scan total.
     */
    private ValueAnimator mAnimator;
    private TextView trashSizeText;
    private NXCarouselAD carouselAd;
    private RelativeLayout noNeedCleanLayout, needCleanBtn;
    private LinearLayout justCleanedLayout;
    /**
     * While false, the boost, app, cool and cooler buttons, the purse and withdraw areas and
     * openJunkClean ignore taps; the tool-grid entries such as device info do not check it.
     */
    public boolean clickEnabled = true;
    /**
     * Set only on the first refresh in the need-clean band; onCancel reads its summary total, so
     * that callback relies on this having been set.
     */
    private TrashCleanHandler junkScanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Recreated after each close so the next ad is already loading; loadInterstitialAd only builds
     * a new one while this is null.
     */
    public NXInterstitialAD interstitialAd;
    private RelativeLayout withdrawableLayout;

    /**
     * Background color transition from startBoostAnimation, kept so pauseColorAnimator can stop
     * it.
     */
    private ValueAnimator colorAnimator;
    /**
     * The single running alpha pulse; startPulse cancels it before making a new one, and
     * onDestroyView cancels it.
     */
    private ObjectAnimator pulseAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainpage, container, false);
        if (DebugConfig.enabled) Log.d(TAG, "initMoneyCoins oncreateview");
        loadInterstitialAd();
        // initViews needs rootView already assigned, because every view lookup goes through it.
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DebugConfig.enabled) Log.d(TAG, "initMoneyCoins onDestroyView");
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    /**
     * Returns early unless the fragment is attached to a live activity. When the function limit is
     * active the ad object and listener are still created, but fill is skipped.
     */
    public void loadInterstitialAd() {
        if(getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;

        if (interstitialAd == null) {
            interstitialAd = new NXInterstitialAD(getContext(), "main");
            if(!FuncLimitChecker.checkFunctionLimited(getContext()))
            interstitialAd.fill(getActivity());

            interstitialAd.setAdListener(new NXADListener() {

                @Override
                public void onLoadSuccess() {
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                    // Cleared first because loadInterstitialAd does nothing while interstitialAd
                    // is non-null; the call then builds and fills a fresh ad.
                    interstitialAd = null;
                    loadInterstitialAd();
                }

                @Override
                public void onLoadFail() {
                }

                @Override
                public void onError() {
                }

                @Override
                public void onADReady() {
                }
            });
        }
    }

    /**
     * loadCarouselAd declares its own local next, so this field is not its retry counter.
     */
    private int next = 1;
    private int lastIndex = -1;

    /**
     * Binds the main-page views. It sizes the status-bar spacer to the real status bar height,
     * picks between the nine-tile grid and the bottom ad by the function limit, and hides the
     * red-packet button when limited. The views found here (turboSvgImage, trashSizeText and the
     * three state layouts) must be assigned before refreshCleanState runs.
     */
    public void initViews() {
        View statusBar = rootView.findViewById(R.id.statusbar_view);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        int statusBarHeight = AppUtils.getStatusBarHeight(getActivity());
        if (DebugConfig.enabled) Log.d(TAG, "statusBarHeight:" + statusBarHeight);
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
        // The drawer icon's clicks go to the activity, which is cast to MainActivity here and
        // throws ClassCastException under any other host.
        rootView.findViewById(R.id.open_drawer_icon).setOnClickListener((MainActivity) getActivity());
        rootView.findViewById(R.id.cpu_cooler_btn).setOnClickListener(this);
        if(FuncLimitChecker.checkFunctionLimited(getContext())){
            rootView.findViewById(R.id.nine_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ad_layout_bottom).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.nine_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.ad_layout_bottom).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.notifications_clean_btn).setOnClickListener(this);
        rootView.findViewById(R.id.battery_save_button).setOnClickListener(this);
        rootView.findViewById(R.id.app_manager_btn).setOnClickListener(this);
        rootView.findViewById(R.id.big_clean_btn).setOnClickListener(this);
        rootView.findViewById(R.id.video_clean_btn).setOnClickListener(this);
        rootView.findViewById(R.id.smart_locker_btn).setOnClickListener(this);
        rootView.findViewById(R.id.device_info_btn).setOnClickListener(this);
        rootView.findViewById(R.id.net_speed_btn).setOnClickListener(this);
        rootView.findViewById(R.id.grab_red_btn).setOnClickListener(this);
        rootView.findViewById(R.id.pic_clean_btn).setOnClickListener(this);
        if(!FuncLimitChecker.checkFunctionLimited(getContext())) {
            rootView.findViewById(R.id.grab_red_btn).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.grab_red_btn).setClickable(true);
        }else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE, so the grid does not
            // shift; setClickable(false) stops taps on the hidden view.
            rootView.findViewById(R.id.grab_red_btn).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.grab_red_btn).setClickable(false);
        }
        mainpageBg = rootView.findViewById(R.id.mainpage_bg);
        bigBtn = rootView.findViewById(R.id.big_btn);
        bigBtn.setOnClickListener(this);
        needCleanBtn = rootView.findViewById(R.id.need_clean_btn);
        noNeedCleanLayout = rootView.findViewById(R.id.no_need_clean_layout);
        justCleanedLayout = rootView.findViewById(R.id.just_cleaned_layout);
        trashSizeText = rootView.findViewById(R.id.trash_size);
        trashSizeText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "FjallaOne-Regular.ttf"));
        turboSvgImage = rootView.findViewById(R.id.turbo_svg);

        loadCarouselAd(3);
        // Must come after the lookups above; it also calls initAnimations, which reads the score
        // it sets.
        refreshCleanState();
        setupPurseViews();
    }

    /**
     * attempts is the total number of tries, so an initial 3 retries twice: 3 fails and posts 2, 2
     * fails and posts 1, 1 fails and next is 0, so nothing more is posted. Each try builds a new
     * ad object and replaces the carouselAd field.
     */
    private void loadCarouselAd(final int attempts){
        final int next = attempts - 1;
        RelativeLayout adContainer = rootView.findViewById(R.id.hot_activities);
        if( getActivity() == null || getActivity().isFinishing() ) {
            return;
        }

        carouselAd = new NXCarouselAD(getContext(),
                AppUtils.pxToDip(getContext(), AppUtils.getScreenWidth(getContext())), TAG);
        carouselAd.setAdListener(new NXADListener() {

            @Override
            public void onLoadSuccess() {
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
            public void onLoadFail() {
                // Retry with one attempt fewer after a short delay
                if(next > 0){
                    TaskExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadCarouselAd(next);
                        }
                    }, 3000);
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onADReady() {
            }
        });
        // When limited, the ad is configured but neither filled into the container nor shown.
        if(!FuncLimitChecker.checkFunctionLimited(getContext())) {
            carouselAd.fill(adContainer);
            carouselAd.show();
        }
    }

    /**
     * Binds the purse, withdraw and permission views and their listeners; it runs again from
     * setUserVisibleHint, which only re-sets the same listeners. The scale makes the banner bitmap
     * screen-wide: a 540 px bitmap on a 1080 px screen gives 2.0, so the target height is twice
     * the bitmap height.
     */
    private void setupPurseViews() {
        Bitmap carouselBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.hot_activities);
        float carouselScale = (float) AppUtils.getScreenWidth(getContext()) / carouselBitmap.getWidth();
        BitmapUtils.scaleBitmap(carouselBitmap, true, AppUtils.getScreenWidth(getContext()), (int) (carouselBitmap.getHeight() * carouselScale));
        withdrawableLayout = rootView.findViewById(R.id.withdrawable_layout);
        purseLayout = rootView.findViewById(R.id.purse_layout);
        permissionButton = rootView.findViewById(R.id.permission_btn);
        permissionButton.setOnClickListener(this);
        // Hidden here when limited; refreshPermissionButton only shows it in the not-limited case,
        // so it stays hidden.
        if(FuncLimitChecker.checkFunctionLimited(getContext()))
            permissionButton.setVisibility(View.GONE);
        refreshPermissionButton();
        withdrawableLayout.setOnClickListener(this);
        purseLayout.setOnClickListener(this);
    }

    /**
     * Bands by time since the last clean: span below 300000 ms (5 min) is the just-cleaned band,
     * below 600000 ms (10 min) the no-need band, and anything else the need-clean band. For
     * example, a clean 7 minutes ago gives a span of 420000, the middle band and a score of 60–89.
     * Clearing the icon animation first lets initAnimations restart the rotation from a clean
     * state.
     */
    public void refreshCleanState() {
        long now = System.currentTimeMillis();
        long lastCleaned = AppConfig.getInstance(getContext()).getLastCleanedTime();
        long span = now - lastCleaned;
        turboSvgImage.clearAnimation();
        if(span < INTERVAL_FRESH_CHECK / 2){
            score = (int) (Math.random() * 11 + 90);
            turboSvgImage.setVisibility(View.VISIBLE);
            justCleanedLayout.setVisibility(View.VISIBLE);
            noNeedCleanLayout.setVisibility(View.GONE);
            needCleanBtn.setVisibility(View.GONE);
            // The two values are passed in order as the two format arguments of used_and_total.
            int[] memoryUsage = MemoryUtils.getMemoryUsage();
            ((TextView)rootView.findViewById(R.id.used_and_total)).setText(String.format(getResources().getString(R.string.used_and_total),
                    SizeFormatter.formatMemory(memoryUsage[0]), SizeFormatter.formatMemory(memoryUsage[1])));
        } else if(span < INTERVAL_FRESH_CHECK){
            score = (int) (Math.random() * 30 + 60);
            turboSvgImage.setVisibility(View.VISIBLE);
            noNeedCleanLayout.setVisibility(View.VISIBLE);
            justCleanedLayout.setVisibility(View.GONE);
            needCleanBtn.setVisibility(View.GONE);
        }else {
            score = (int) (Math.random() * 51 + 10);
            turboSvgImage.setVisibility(View.GONE);
            needCleanBtn.setVisibility(View.VISIBLE);
            justCleanedLayout.setVisibility(View.GONE);
            noNeedCleanLayout.setVisibility(View.GONE);
            // setTextSize(float) takes scaled pixels, so this is 28 sp.
            trashSizeText.setTextSize(28);
            // The placeholder is made only once per fragment instance. Later calls in this band
            // reuse MainActivity.sTrashSize, or show the "cleaned" text when it is 0.
            if (firstRun) {
                firstRun = false;
                // Random placeholder size shown before a scan result is available
                int size = (int)(200000 + Math.random() * 50000);
                // MainActivity.sTrashSize holds the trash size that is shown again on later
                // refreshes.
                MainActivity.sTrashSize = size * 1000;
                // Counts up from lastTrashSize (0 on a new instance) to the placeholder; for a
                // draw of 230000 that is 230,000,000 bytes. The product is computed in int, and
                // its largest value, 249,999,000, fits within int.
                showTrashSize(MainActivity.sTrashSize);
                // The scan's total replaces the placeholder when the scan ends.
                junkScanner = (TrashCleanHandler) CleanManager.getInstance().createHandler(this, false, false);
            } else {
                // Later refreshes write the stored value directly without a count-up; 0, which
                // onCancel stores when the scan total is 0, shows the cleaned string instead.
                if (MainActivity.sTrashSize != 0) {
                    trashSizeText.setText(SizeFormatter.format(MainActivity.sTrashSize));
                } else {
                    trashSizeText.setText(getResources().getString(R.string.cleaned));
                }
            }
        }
        // Runs on every refresh in all three bands, starting the radar and re-binding the same
        // listeners.
        radarView = rootView.findViewById(R.id.radarView);
        radarView.startRadar();
        radarView.setOnClickListener(this);
        tapBtn = rootView.findViewById(R.id.tap_btn);
        RelativeLayout boostButton = rootView.findViewById(R.id.boost_button);
        RelativeLayout wxCleanbutton = rootView.findViewById(R.id.WX_button);
        RelativeLayout coolButton = rootView.findViewById(R.id.cpu_cool_button);
        boostButton.setOnClickListener(this);
        wxCleanbutton.setOnClickListener(this);
        coolButton.setOnClickListener(this);
        // Reads score, so it must follow the band selection above.
        initAnimations();
    }

    /**
     * The full boost animation plays at most once per two hours (7,200,000 ms), because
     * startBoostAnimation records its start time. For example, a last play 3 hours ago gives
     * 10,800,000 ms, so the boost plays; a play 1 hour ago gives the idle state.
     */
    private void initAnimations() {
        ImageView outCircle = rootView.findViewById(R.id.mainpage_out_circle);
        turboPngImage = rootView.findViewById(R.id.turbo_png);
        animationView = rootView.findViewById(R.id.animation_view);
        // Starts the outer icon rotation first; the low-score idle branch clears it again.
        startRotateAnimation();

        long animTime = System.currentTimeMillis() - AppConfig.getInstance(getContext()).getMainWholeAnimationPlayTime();
        if(animTime > 2 * 60 * 60 * 1000){
            startBoostAnimation(outCircle, turboSvgImage, animationView);
            showAnimation = false;
        } else {
            showIdleState(outCircle, turboSvgImage, animationView);
            showAnimation = true;
        }
    }

    /**
     * fillAfter keeps the last frame, and the linear interpolator gives a constant rotation speed.
     */
    private void startRotateAnimation() {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_start);
        turboSvgImage.setAnimation(rotate);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.start();
    }

    /**
     * Records the play time before animating, so any refresh within two hours takes the idle path.
     * The start color is always the same green and the end color follows the score band, for
     * example 75 goes from green to blue. It then runs the color transition, the pulse and the
     * score count-down, whose end shows the tap text and restarts the icon rotation.
     */
    private void startBoostAnimation(ImageView circle, ImageView svg, MainpageAnimationView anim) {
        AppConfig.getInstance(getContext()).setMainWholeAnimationPlayTime(System.currentTimeMillis());
        Animation rotateReverse = AnimationUtils.loadAnimation(getContext(), R.anim.quicker_rotate_reverse);
        playIconAnimation(rotateReverse);
        // Both values are replaced in every branch below.
        int beginColor = getResources().getColor(R.color.color_FF1CC256);
        int endColor = getResources().getColor(R.color.color_FF4089FF);
        if(score >= 90 && score <= 100) {
            beginColor = getResources().getColor(R.color.color_FF1CC256);
            endColor = getResources().getColor(R.color.color_FF1CC256);
        } else if(score >= 60 && score < 90) {
            beginColor = getResources().getColor(R.color.color_FF1CC256);
            endColor = getResources().getColor(R.color.color_FF4089FF);
        } else {
            beginColor = getResources().getColor(R.color.color_FF1CC256);
            endColor= getResources().getColor(R.color.color_FFF16F04);
        }
        animateBackgroundColor(circle, svg, anim, beginColor, endColor);
        startPulse(svg);
        animateScore();
    }

    /**
     * Replaces any animation already set on turboPngImage, whichever view the caller passes
     * elsewhere.
     */
    private void playIconAnimation(Animation animation) {
        turboPngImage.setAnimation(animation);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    /**
     * Applies the band colors at once instead of animating them. High scores show the fast text in
     * green; mid scores hide the text; low scores stop and hide the outer icon and show the
     * clean_make_coins text in the white set above. Every band then tints the icons and radar,
     * rotates the inner icon and pulses the outer one.
     */
    private void showIdleState(ImageView circle, ImageView svg, MainpageAnimationView anim) {
        int displayColor = getResources().getColor(R.color.color_FF1CC256);
        TextView turboString = rootView.findViewById(R.id.tap_btn);
        turboString.setVisibility(View.VISIBLE);
        turboString.setTextColor(getResources().getColor(R.color.colorWhite));
        if(score >= 90 && score <= 100) {
            displayColor = getResources().getColor(R.color.color_FF1CC256);
            turboString.setTextColor(displayColor);
            turboString.setText(getResources().getString(R.string.fast));
            mainpageBg.setBackgroundColor(getResources().getColor(R.color.color_FF47C673));
        } else if(score >= 60 && score < 90) {
            displayColor = getResources().getColor(R.color.color_FF4089FF);
            turboString.setVisibility(View.GONE);
            mainpageBg.setBackgroundColor(displayColor);
        } else {
            svg.clearAnimation();
            svg.setVisibility(View.GONE);
            displayColor = getResources().getColor(R.color.color_FFF16F04);
            mainpageBg.setBackgroundColor(displayColor);
            turboString.setText(getResources().getString(R.string.clean_make_coins));
        }
        turboPngImage.setColorFilter(displayColor);
        anim.setRadarColor(displayColor);
        svg.setColorFilter(displayColor);

        Animation rotateInverse = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_inverse);
        playIconAnimation(rotateInverse);
        startPulse(svg);
    }

    /**
     * ArgbEvaluator interpolates each of the alpha, red, green and blue channels between the two
     * colors over 2000 ms. Every frame tints both icons and the page background with the same
     * color. Frames are skipped once the activity is gone, because getResources needs the fragment
     * attached.
     */
    private void animateBackgroundColor(final ImageView circle, final ImageView svgImage, final MainpageAnimationView anim, int beginColor, int endColor) {
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), beginColor, endColor);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                int color = (Integer) animator.getAnimatedValue();
                svgImage.setColorFilter(color);
                turboPngImage.setColorFilter(color);
                mainpageBg.setBackgroundColor(color);
                tapBtn.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        });
        colorAnimator.setDuration(2000);
        colorAnimator.start();
    }

    private void startPulse(final View view) {
        // Alpha goes from 1 to 0.2 and back to 1 over 5000 ms, repeating until the next refresh
        // replaces it or the view is destroyed.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.2f, 1f);
        // The keyframes begin and end at 1, so restarting each cycle has no jump.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(5000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                float alpha = (float) animator.getAnimatedValue();
                view.setAlpha(alpha);
            }
        });
        animator.start();
        pulseAnimator = animator;
    }

    /**
     * && binds tighter than ||, so the count-up runs when nothing was shown yet (for any unit) or
     * when both old and new sizes are in MB. For example, 150 MB to 230 MB counts up over 2000 ms,
     * while a new size in GB, KB or B is written directly. The call is skipped once the activity
     * is gone.
     */
    private void showTrashSize(long size) {
        if(getActivity() == null || getActivity().isFinishing())
            return;
        TextView trashSize = rootView.findViewById(R.id.trash_size);
        trashSize.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "FjallaOne-Regular.ttf"));
        // Count up only from zero or within the MB range; other units are shown directly
        if (lastTrashSize == 0 || unitOf(lastTrashSize).equals(unitOf(size)) && "MB".equals(unitOf(size))) {
            // Float holds whole numbers exactly only up to 16,777,216, so large byte counts step
            // slightly during the count-up; the formatted text hides most of this.
            mAnimator = ValueAnimator.ofFloat(lastTrashSize, size);
            mAnimator.setDuration(2000);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                        // Only the newest count-up writes; an older one still running would undo it.
                        if (animation != mAnimator) {
                            return;
                        }
                        String newSize = SizeFormatter.format((long) ((float) animation.getAnimatedValue()));
                    // Formatted strings of seven characters or more fall back to 28 sp so they
                    // fit.
                    if (newSize.length() >= 7) {
                        trashSizeText.setTextSize(28);
                    }
                    trashSizeText.setText(newSize);
                }
            });
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // lastTrashSize now holds the target of the latest showTrashSize call; if a
                    // larger report came in since, counting continues to it.
                    if (pendingTrashSize > lastTrashSize) {
                        showTrashSize(pendingTrashSize);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimator.start();
        } else if ("GB".equals(unitOf(size))) {
            trashSizeText.setText(SizeFormatter.format(size));
        } else if ("KB".equals(unitOf(size))) {
            trashSizeText.setText(SizeFormatter.format(size));
        } else if ("B".equals(unitOf(size))) {
            trashSizeText.setText(SizeFormatter.format(size));
        }
        // Recorded after starting, so the next call counts from this target and not from the
        // in-between value on screen.
        lastTrashSize = size;
    }

    /**
     * Takes the unit from the formatted text. B is the fallback and is checked last, because KB,
     * MB and GB all also end in B.
     */
    private String unitOf(long size) {
        String s = SizeFormatter.format(size);
        if (s.endsWith("GB")) return "GB";
        if (s.endsWith("MB")) return "MB";
        if (s.endsWith("KB")) return "KB";
        return "B";
    }

    /**
     * Counts from 100 down to score over 4000 ms; when it ends, the tap text is shown and the
     * inner icon restarts its rotation, matching the idle state.
     */
    private void animateScore() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(100, score);
        valueAnimator.setDuration(4000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                ((Integer) animation.getAnimatedValue()).intValue();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                // The end callback may come after the view or activity is gone, so each lookup is
                // checked before use.
                if(rootView == null)
                    return;
                TextView turboStr = rootView.findViewById(R.id.tap_btn);
                if(turboStr == null)
                    return;
                turboStr.setVisibility(View.VISIBLE);
                Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_inverse);
                playIconAnimation(animation2);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Routes taps by view id. The boost, app, cool and cooler buttons return early unless the
     * activity is alive, MainActivity.dialog is not showing and clickEnabled is true, then report
     * an event and launch with request code 99. WXActivity is opened with type 1 from the cool
     * button, type 2 from the big-clean button and type 3 from the video button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radarView:
                openJunkClean();
                break;
            case R.id.boost_button:
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                AlertDialog dialog = ((MainActivity) getActivity()).dialog;
                if(dialog != null && dialog.isShowing())
                    return;
                if(!clickEnabled)
                    return;
                ReportHelper.reportEvent(getActivity(), "BOOSTER_home_booster_click");
                startForResult(new Intent(getContext(), MemBoostActivity.class));
                break;
            case R.id.WX_button:
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                AlertDialog dialog2 = ((MainActivity) getActivity()).dialog;
                if(dialog2 != null && dialog2.isShowing())
                    return;
                if(!clickEnabled)
                    return;
                ReportHelper.reportEvent(getActivity(), "BOOSTER_home_app_click");
                startForResult(new Intent(getContext(), WXActivity.class));
                break;
            case R.id.cpu_cool_button:
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                AlertDialog dialog3 = ((MainActivity) getActivity()).dialog;
                if(dialog3 != null && dialog3.isShowing())
                    return;
                if(!clickEnabled)
                    return;
                ReportHelper.reportEvent(getActivity(), "BOOSTER_home_QQ_click");
                Intent intent = new Intent(getContext(), WXActivity.class);
                intent.putExtra("type", 1);
                startForResult(intent);
                break;
            case R.id.cpu_cooler_btn:
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                AlertDialog dialog4 = ((MainActivity) getActivity()).dialog;
                if(dialog4 != null && dialog4.isShowing())
                    return;
                if(!clickEnabled)
                    return;
                ReportHelper.reportEvent(getActivity(), "BOOSTER_home_app_click");
                startForResult(new Intent(getContext(), CpuCoolActivity.class));
                break;
            case R.id.permission_btn:
                // Without notification access the dialog is shown: its first callback opens the
                // system listener settings with the guide, and its second opens
                // PermissionActivity. With access, PermissionActivity opens directly.
                if(!AppTaskUtils.isNotificationAccessEnabled(getContext())) {
                    ReportHelper.reportEvent(getContext(), "BOOSTER_wx_redpack_guide");
                    com.nx.sdk.coinad.report.ReportHelper.reportFunc(getContext(), "guide_redpack");
                    DialogHelper.getInstance().showNotiPermissionDialog(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openNotificationGuide();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), PermissionActivity.class);
                            startForResult(intent);
                    }
                    });
                }else {
                    Intent intent2 = new Intent(getContext(), PermissionActivity.class);
                    startForResult(intent2);
                }
                break;
            case R.id.purse_layout:
                // Both purse and withdraw forward a click on the hot_activities container to
                // MainActivity.onClick; these cases have no activity-alive check.
                if(clickEnabled) {
                    ReportHelper.reportEvent(getContext(), "BOOSTER_Home_coin_click");
                    ((MainActivity) getActivity()).onClick((rootView.findViewById(R.id.hot_activities)));
                }
                break;
            case R.id.withdrawable_layout:
                if(clickEnabled) {
                    ReportHelper.reportEvent(getContext(), "BOOSTER_Home_cashout_click");
                    ((MainActivity) getActivity()).onClick((rootView.findViewById(R.id.hot_activities)));
                }
                break;
            // The tool-grid entries skip the dialog and clickEnabled checks; only some of them
            // check that the activity is alive.
            case R.id.device_info_btn:
                Intent intent3 = new Intent(getContext(), DeviceInfoActivity.class);
                ((MainActivity)getActivity()).startActivityForResult(intent3, 99);
                break;
            case R.id.grab_red_btn:
                Intent intent4 = new Intent(getContext(), GrabRedActivity.class);
                ((MainActivity)getActivity()).startActivityForResult(intent4, 99);
                break;
            case R.id.pic_clean_btn:
                Intent intent5 = new Intent(getContext(), PicCleanActivity.class);
                ((MainActivity)getActivity()).startActivityForResult(intent5, 99);
                break;
            case R.id.app_manager_btn:
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                Intent intent6 = new Intent(getContext(), AppManagementActivity.class);
                ((MainActivity)getActivity()).startActivityForResult(intent6, 99);
                break;
            case R.id.net_speed_btn:
                Intent intent7 = new Intent(getContext(), NetSpeedActivity.class);
                ((MainActivity)getActivity()).startActivityForResult(intent7, 99);
                break;
            case R.id.video_clean_btn:
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                Intent intent8 = new Intent(getContext(), WXActivity.class);
                intent8.putExtra("type", 3);
                ((MainActivity)getActivity()).startActivityForResult(intent8, 99);
                break;
            case R.id.big_clean_btn:
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                Intent intent9 = new Intent(getContext(), WXActivity.class);
                intent9.putExtra("type", 2);
                ((MainActivity)getActivity()).startActivityForResult(intent9, 99);
                break;
            case R.id.battery_save_button:
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                Intent intent10 = new Intent(getContext(), BatterySaverActivity.class);
                ((MainActivity)getActivity()).startActivityForResult(intent10, 99);
                break;
            case R.id.notifications_clean_btn:
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                Intent intent11 = new Intent(getContext(), NotiManagerActivity.class);
                ((MainActivity)getActivity()).startActivityForResult(intent11, 99);
                break;
            default:
                break;
        }
    }

    private void openNotificationGuide() {
        // Show the guide overlay shortly after the system settings screen opens
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), GuideDialogActivity.class);
                intent.putExtra("permission", 2);
                startActivity(intent);
            }
        }, 100);
        // Request code 100 keeps the settings result apart from the 99 used by the feature
        // screens. The guide is posted first but delayed, so it opens after this settings screen.
        Intent intent2 = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        ((MainActivity) getActivity()).startActivityForResult(intent2, 100);

    }

    /**
     * Launches through the host activity, so results arrive in MainActivity's onActivityResult
     * with code 99 and not in this fragment.
     */
    private void startForResult(Intent intent) {
        ((MainActivity) getActivity()).startActivityForResult(intent, 99);
    }

    /**
     * Uses the same guard as the boost button and passes whether the home animation was just
     * skipped.
     */
    public void openJunkClean() {
        if( getActivity() == null || getActivity().isFinishing() ) {
            return;
        }
        AlertDialog dialog = ((MainActivity) getActivity()).dialog;
        if(dialog != null && dialog.isShowing())
            return;
        if(!clickEnabled)
            return;
        ReportHelper.reportEvent(getActivity(), "BOOSTER_home_cleaner_click");
        Intent intent = new Intent(getContext(), JunkCleanActivity.class);
        intent.putExtra("show_animation_extra", showAnimation);
        startForResult(intent);
    }

    /**
     * May be called off the main thread, so all view work is posted to it. pendingTrashSize always
     * takes the new size, but a count-up starts only when the size grows; for example, 150 MB
     * after 200 MB only updates pendingTrashSize.
     */
    @Override
    public void reportFile(String path, final int progress, final long size) {
        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                pendingTrashSize = size;
                if (lastTrashSize < size) {
                    showTrashSize(size);
                }
                // A report of progress 100 with size 0 is replaced by a random value from 200000
                // to 249999. It is stored in lastTrashSize before being shown.
                if (progress == 100 && size == 0) {
                    lastTrashSize = (int)(50000 * Math.random() + 200000);
                    showTrashSize(lastTrashSize);
                }
            }
        });

    }

    @Override
    public void onComplete() {

    }

    // ScanListener's onStart is also the Fragment's, so it calls through.
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void reportSize(ScanResult data, long processedSize) {

    }

    // The handler tells the end of the scan, once every total is in, through onCancel.
    @Override
    public void onCancel() {
        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
                // A count-up still running would write over the total.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                TextView trashSize = rootView.findViewById(R.id.trash_size);
                trashSize.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "FjallaOne-Regular.ttf"));
                // Overwrites the placeholder, so later non-first refreshes show the real total, or
                // the cleaned string when it is 0.
                MainActivity.sTrashSize = junkScanner.getSummary().getTotal();
                if (MainActivity.sTrashSize == 0) {
                    trashSize.setText(getResources().getString(R.string.cleaned));
                    trashSize.setAllCaps(true);
                } else {
                    trashSize.setText(SizeFormatter.format(MainActivity.sTrashSize));
                }
            }
        });
    }

    /**
     * The view exists only once the fragment is resumed, and setupPurseViews needs rootView; calls
     * that arrive earlier are only logged.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (DebugConfig.enabled) Log.d(TAG, "setUserVisibleHint isVisibleToUser:" + isVisibleToUser + ",isResumed:" + isResumed());
        if (isVisibleToUser && isResumed()) {
            setupPurseViews();
        }
    }

    /**
     * The null check covers calls made before setupPurseViews has run. The button hides when all
     * permissions and notification access are granted, and otherwise shows only when the function
     * limit is off.
     */
    public void refreshPermissionButton() {
        if(permissionButton == null)
            return;
        boolean allPermissionOpened = PermissionChecker.hasAllPermissions(getContext());
        if(DebugConfig.enabled) Log.d(TAG, "allPermissionOpened:" + allPermissionOpened);
        if(allPermissionOpened && AppTaskUtils.isNotificationAccessEnabled(getContext()))
            permissionButton.setVisibility(View.GONE);
        else if(!FuncLimitChecker.checkFunctionLimited(getContext()))
            permissionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (DebugConfig.enabled) Log.d(TAG, "onHiddenChanged hidden:" + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DebugConfig.enabled) Log.d(TAG, "onResume");
        // Permissions may have changed in system settings while paused, so the button is
        // re-evaluated on each resume; the carousel ad receives the same resume and pause signals.
        refreshPermissionButton();
        com.c.a.c_2.a(TAG);
        if(carouselAd != null)
            carouselAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.c.a.c_2.b(TAG);
        if(carouselAd != null)
            carouselAd.onPause();
    }

    /**
     * Only a running transition is stopped; cancel leaves the colors at the current frame instead
     * of jumping to the end color.
     */
    public void pauseColorAnimator() {

        if (DebugConfig.enabled) Log.d(TAG, "switchFragment");
        if (colorAnimator != null){
            if(colorAnimator.isRunning()){
                colorAnimator.pause();
                colorAnimator.cancel();
            }
        }
    }
}
