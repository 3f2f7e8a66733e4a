/*
 * Builds and shows the app's modal dialogs from one lazily created singleton: notification,
 * privacy consent, exit, feature-diversion, network error, permission, delete confirmation, image
 * preview and notification prompts. Each show method inflates a layout into a fresh AlertDialog
 * (or a plain Dialog), wires its buttons to dismiss and call the caller's listener, then sizes and
 * centres the window. The exit and diversion dialogs also embed an NXCarouselAD whose container
 * stays hidden until the ad reports a successful load, and they release the ad when the dialog
 * closes. The diversion dialog uses a countdown held in instance fields and a static DebugConfig
 * flag that stops a second copy from showing.
 */
package com.ixdazo.app.booster.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nx.sdk.coinad.ad.NXCarouselAD;
import com.nx.sdk.coinad.listener.NXADListener;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.data.NotificationDao;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.settings.FloatWindowManager;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.settings.ReportHelper;
import com.ixdazo.app.booster.ui.BatterySaverActivity;
import com.ixdazo.app.booster.ui.CpuCoolActivity;
import com.ixdazo.app.booster.ui.GuideDialogActivity;
import com.ixdazo.app.booster.ui.JunkCleanActivity;
import com.ixdazo.app.booster.ui.MainActivity;
import com.ixdazo.app.booster.ui.MemBoostActivity;
import com.nxtools.app.cn3.booster.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds no state except the countdown fields, so callers reach it through getInstance and each
 * show call builds an independent dialog.
 */
public class DialogHelper {
    private static final String LOG_TAG = "DialogHelper";
    /**
     * Created lazily on the first getInstance call and reused by every later call.
     */
    private static DialogHelper instance;
    /**
     * Timer for the current close-button countdown; startCountdown replaces it on each call and
     * cancels it when the count reaches zero.
     */
    private Timer timer;
    private TimerTask countdownTask;
    /**
     * Seconds left in the countdown, decremented once per tick on the main thread; every new
     * countdown resets it to 3, so only one countdown can be tracked at a time.
     */
    private int countdownSeconds;

    private DialogHelper() {
    }

    /**
     * Returns the shared helper, creating it on first use; later calls return the same object.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * Shows a 280dp centred prompt with enable and no buttons; both dismiss, and only enable then
     * forwards the click to listener, which must therefore be non-null. Back press and outside
     * touch still close it because neither is disabled here.
     */
    public void showNotificationDisableDialog(final Context context, final OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.notification_disable_dialog_layout, null,
                false);

        final Button enableBtn = dialogView.findViewById(R.id.enable);
        final Button noBtn = dialogView.findViewById(R.id.no_btn);

        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        enableBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });

        dialog.setView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        // The width goes into the attributes object and takes effect only through setAttributes
        // below; show runs after that, so the dialog opens at this size.
        windowManagerParams.width = AppUtils.dipToPx(context, 280);
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        // A BitmapDrawable with no bitmap draws nothing, so the default dialog frame is replaced
        // and only the inflated layout's own background shows.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(windowManagerParams);
        dialog.show();
    }

    /**
     * Shows the consent dialog whose description links the two agreement phrases to web pages;
     * back press and outside touches are disabled, so the user must pick one of the two buttons.
     * Each button dismisses and then calls its listener, so both listeners must be non-null.
     */
    public void showPrivacyDialog(final Activity activity, final OnClickListener notUsedListener, final OnClickListener
            agreeListener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.cn_privacy_service_dialog_layout, null,
                false);

        final TextView notUsedBtn = dialogView.findViewById(R.id.not_used_btn);
        final TextView agreeBtn = dialogView.findViewById(R.id.agree_btn);
        final TextView description = dialogView.findViewById(R.id.description);
        // The HTML is parsed first and then wrapped in a SpannableString, so clickable spans can
        // be added on top of the formatting that Html.fromHtml produced.
        Spanned spanned = Html.fromHtml(activity.getResources().getString(R
                .string.cn_privacy_policy_terms_of_service_description));
        SpannableString sp = new SpannableString(spanned);

        String str = sp.toString();
        // Both span ranges below are measured from this marker, so the string resource must
        // contain this exact terms phrase, followed by one joining character and then the privacy
        // phrase.
        int index = str.indexOf("《服务条款》");

        if (DebugConfig.DEBUG) {
            Log.d(LOG_TAG, "&.index:" + index);
        }
        // Covers the terms phrase itself: with index 10 and the 6-character marker, the span runs
        // from 10 to 16.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opening the page can fail, for example when no app handles ACTION_VIEW; the
                // exception is printed and the dialog stays open.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://docs.example/agreement/tos.html"));
                    activity.startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the link colour from the default span styling but turns off its underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, index, index + "《服务条款》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Covers the privacy phrase: it starts one character after the terms span to skip the
        // joining character and ends at the length of the combined 13-character phrase, so with
        // index 10 it runs from 17 to 23.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://docs.example/agreement/privacy.html"));
                    activity.startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, index + "《服务条款》".length() + 1, index + "《服务条款》和《隐私政策》".length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setText(sp);
        // Without LinkMovementMethod the TextView does not pass taps on to ClickableSpan, so
        // neither link would open.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        notUsedBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notUsedListener.onClick(v);
            }
        });

        agreeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                agreeListener.onClick(v);
            }
        });

        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = AppUtils.dipToPx(activity, 280);
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(windowManagerParams);
        // Showing a dialog for an activity that is finishing can throw, because its window is
        // being removed, so in that case the dialog is simply not shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the exit confirmation with a carousel ad. Continue only dismisses, exit dismisses and
     * then calls listener, and every dismissal calls dismissListener, which must be non-null. Each
     * of these paths pauses and destroys the ad.
     */
    public void showExitDialog(final Activity activity, final OnClickListener listener, final OnDismissListener dismissListener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.exit_dialog_layout, null, false);

        final TextView continueBtn = dialogView.findViewById(R.id.continue_boost);
        final TextView exitBtn = dialogView.findViewById(R.id.exit_app);

        // The ad width is the screen width converted to dp minus 114, so a 360dp-wide screen gives
        // a 246dp ad.
        final NXCarouselAD carouselAd = new NXCarouselAD(activity, AppUtils.pxToDip(activity, AppUtils.getScreenWidth
                (activity)) - 114
                , "ExitDialog");

        // Continue reports its event and closes; the caller's exit listener is not called on this
        // path.
        continueBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportHelper.reportEvent(activity, "BOOSTER_quit_2popup_go_on_click");
                dialog.dismiss();
                carouselAd.onPause();
                carouselAd.destory();
            }
        });

        exitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
                carouselAd.onPause();
                carouselAd.destory();
            }
        });

        // Runs however the dialog closes, including after either button, so the caller's dismiss
        // callback and the ad release do not depend on which button was pressed.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissListener.onDismiss(dialog);
                carouselAd.onPause();
                carouselAd.destory();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The ad background is animated but hidden until onLoadSuccess makes it visible, so a
        // failed load shows no empty frame.
        final FrameLayout container = dialogView.findViewById(R.id.native_container);
        final RelativeLayout containerBg = dialogView.findViewById(R.id.native_container_bg);
        AppUtils.animateBackground(containerBg);
        containerBg.setVisibility(View.GONE);
        // Apart from onLoadSuccess revealing the container, these callbacks only log, and only in
        // debug builds.
        carouselAd.setAdListener(new NXADListener() {
            @Override
            public void onAdClicked() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onAdClicked");
                }
            }

            @Override
            public void onAdShow() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onAdShow");
                }
            }

            @Override
            public void onLoadFail() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onLoadFail");
                }
            }

            @Override
            public void onLoadSuccess() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onLoadSuccess");
                }
                containerBg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onADReady() {

            }

            @Override
            public void onAdClosed() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onAdClosed");
                }
            }

            @Override
            public void onError() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onError");
                }
            }
        });


        // The ad is filled, shown and resumed, in that order, only when FuncLimitChecker reports
        // no limit.
        if (!FuncLimitChecker.checkFunctionLimited(activity)) {
            carouselAd.fill(container);
            carouselAd.show();
            carouselAd.onResume();
        }

        // The view is set before show, while the window styling below is applied after show to the
        // window that already exists.
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackground(new ColorDrawable(activity.getResources().getColor(R.color.colorTransparent)));
        // With MATCH_PARENT width and 40dp padding on each side of the decor view, the visible
        // content is the screen width minus 80dp, which is 280dp on a 360dp screen.
        window.getDecorView().setPadding(AppUtils.dipToPx(activity, 40), 0, AppUtils.dipToPx(activity, 40), 0);
        window.getDecorView().setBackground(new ColorDrawable(activity.getResources().getColor(R.color.colorTransparent)));
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setAttributes(windowManagerParams);
    }

    /**
     * Shows a diversion prompt whose action button starts JunkCleanActivity for type 5,
     * MemBoostActivity for 6, CpuCoolActivity for 7 or BatterySaverActivity for 8, each with
     * matching text, icon, analytics events and ad placement. Any other type keeps the layout's
     * default text and uses the boost placement. The close image becomes clickable only after a
     * three-second countdown and then calls listener. The dialog is returned even when it was not
     * shown.
     */
    public AlertDialog showContinueBoostDialog(final Activity activity, final int type, final OnClickListener
            listener, final DialogInterface.OnDismissListener dismissListener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.continue_boost_coin_layout, null, false);

        final TextView earnCoins = dialogView.findViewById(R.id.earn_coins);
        final TextView earnCoinsDescription = dialogView.findViewById(R.id.earn_coins_description);
        final ImageView titleView = dialogView.findViewById(R.id.title_icon);

        // Assigned exactly once in every switch branch, including default, so the final variable
        // can be captured by the listeners below.
        final NXCarouselAD carouselAd;
        // Each numbered case sends a show event to both the app reporter and the ad SDK reporter
        // and picks the ad placement name; the default case reports nothing.
        switch (type) {
            case 5:
                ReportHelper.reportEvent(activity, "BOOSTER_Diversionpopup_junk_clean_show");
                earnCoins.setText("立即清理");
                earnCoinsDescription.setText("你的手机垃圾太多了，快去清理一下吧！");
                com.nx.sdk.coinad.report.ReportHelper.reportFunc(activity, "clean_guide_show");
                carouselAd = new NXCarouselAD(activity,
                        AppUtils.pxToDip(activity, AppUtils.getScreenWidth(activity)) - 114, "clean_guide");
                titleView.setImageResource(R.mipmap.diverse_clean_icon);
                break;
            case 6:
                ReportHelper.reportEvent(activity, "BOOSTER_Diversionpopup_booster_show");
                earnCoins.setText("立即加速");
                earnCoinsDescription.setText("你的手机运行速度缓慢，快去加速吧！");
                titleView.setImageResource(R.mipmap.diverse_boost_icon);
                com.nx.sdk.coinad.report.ReportHelper.reportFunc(activity, "boost_guide_show");
                carouselAd = new NXCarouselAD(activity,
                        AppUtils.pxToDip(activity, AppUtils.getScreenWidth(activity)) - 114, "boost_guide");
                break;
            case 7:
                ReportHelper.reportEvent(activity, "BOOSTER_Diversionpopup_cpu_show");
                earnCoins.setText("立即降温");
                earnCoinsDescription.setText("你的手机有点热，快去降温一下吧！");
                titleView.setImageResource(R.mipmap.diverse_cool_icon);
                com.nx.sdk.coinad.report.ReportHelper.reportFunc(activity, "cool_guide_show");
                carouselAd = new NXCarouselAD(activity,
                        AppUtils.pxToDip(activity, AppUtils.getScreenWidth(activity)) - 114, "cool_guide");
                break;
            case 8:
                ReportHelper.reportEvent(activity, "BOOSTER_Diversionpopup_saver_show");
                earnCoins.setText("立即省电");
                earnCoinsDescription.setText("你的耗电有点快，快去优化一下吧！");
                titleView.setImageResource(R.mipmap.diverse_battery_icon);
                com.nx.sdk.coinad.report.ReportHelper.reportFunc(activity, "battery_guide_show");
                carouselAd = new NXCarouselAD(activity,
                        AppUtils.pxToDip(activity, AppUtils.getScreenWidth(activity)) - 114, "battery_guide");
                break;
            default:
                carouselAd = new NXCarouselAD(activity,
                        AppUtils.pxToDip(activity, AppUtils.getScreenWidth(activity)) - 114, "boost_guide");
        }

        earnCoins.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity starts; the dismiss listener set
                // later then clears the showing flag and releases the ad.
                dialog.dismiss();
                carouselAd.onPause();
                // The cast requires the activity to be a MainActivity for types 5 to 8, and
                // results come back to it with request code 99; any other type only dismisses.
                switch (type) {
                    case 5:
                        ReportHelper.reportEvent(activity, "BOOSTER_Diversionpopup_junk_clean_btnclick");
                        Intent intent = new Intent(activity, JunkCleanActivity.class);
                        ((MainActivity) activity).startActivityForResult(intent, 99);
                        break;
                    case 6:
                        ReportHelper.reportEvent(activity, "BOOSTER_Diversionpopup_booster_btnclick");
                        Intent intent1 = new Intent(activity, MemBoostActivity.class);
                        ((MainActivity) activity).startActivityForResult(intent1, 99);
                        break;
                    case 7:
                        ReportHelper.reportEvent(activity, "BOOSTER_Diversionpopup_cpu_btnclick");
                        Intent intent2 = new Intent(activity, CpuCoolActivity.class);
                        ((MainActivity) activity).startActivityForResult(intent2, 99);
                        break;
                    case 8:
                        ReportHelper.reportEvent(activity, "BOOSTER_Diversionpopup_saver_btnclick");
                        Intent intent3 = new Intent(activity, BatterySaverActivity.class);
                        ((MainActivity) activity).startActivityForResult(intent3, 99);
                        break;
                }
            }
        });

        dialog.setOnDismissListener(dismissListener);

        //set up countdown
        final ImageView closeBtn = dialogView.findViewById(R.id.close_btn);
        // Only the close image gets a delayed click handler; onTextClick is null, so the action
        // button keeps the listener set above and the countdown changes only its label.
        startCountdown(earnCoins, closeBtn, dialog, listener, null);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final RelativeLayout container = dialogView.findViewById(R.id.native_container);
        final RelativeLayout containerBg = dialogView.findViewById(R.id.native_container_bg);
        AppUtils.animateBackground(containerBg);
        containerBg.setVisibility(View.GONE);
        // The click, show and load-failure callbacks each report a per-type banner event whose map
        // holds the action key and the ad's current type; the default type reports none of them.
        carouselAd.setAdListener(new NXADListener() {
            @Override
            public void onAdClicked() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onAdClicked");
                }
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("click", "click");
                eventMap.put("type", carouselAd.getType());
                switch (type) {
                    case 5:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_clean_diverpopup", eventMap);
                        break;
                    case 6:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_boost_diverpopup", eventMap);
                        break;
                    case 7:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_cool_diverpopup", eventMap);
                        break;
                    case 8:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_battery_diverpopup", eventMap);
                        break;
                }
            }

            @Override
            public void onAdShow() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onAdShow");
                }
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("show", "show");
                eventMap.put("type", carouselAd.getType());
                switch (type) {
                    case 5:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_clean_diverpopup", eventMap);
                        break;
                    case 6:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_boost_diverpopup", eventMap);
                        break;
                    case 7:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_cool_diverpopup", eventMap);
                        break;
                    case 8:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_battery_diverpopup", eventMap);
                        break;
                }
            }

            @Override
            public void onLoadFail() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onLoadFail");
                }
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("failed", "failed");
                eventMap.put("type", carouselAd.getType());
                switch (type) {
                    case 5:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_clean_diverpopup", eventMap);
                        break;
                    case 6:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_boost_diverpopup", eventMap);
                        break;
                    case 7:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_cool_diverpopup", eventMap);
                        break;
                    case 8:
                        ReportHelper.reportEventWithParams(activity, "Bannerad_battery_diverpopup", eventMap);
                        break;
                }
            }

            @Override
            public void onLoadSuccess() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onLoadSuccess");
                }
                containerBg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onADReady() {

            }

            @Override
            public void onAdClosed() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onAdClosed");
                }
            }

            @Override
            public void onError() {
                if (DebugConfig.DEBUG) {
                    Log.d(LOG_TAG, "onError");
                }
            }
        });

        if (!FuncLimitChecker.checkFunctionLimited(activity)) {
            carouselAd.fill(container);
            carouselAd.show();
            carouselAd.onResume();
        }

        dialog.setView(dialogView);

        // The static flag lets only one diversion dialog show at a time: if one is already up,
        // this dialog is built but not shown, and the caller still receives it.
        if (!DebugConfig.continueBoostShowing) {
            DebugConfig.continueBoostShowing = true;
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
        // Back press and outside touch are disabled above, so this runs only when the dialog is
        // cancelled in code; it clears the flag and releases the ad.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugConfig.continueBoostShowing = false;
                carouselAd.onPause();
                carouselAd.destory();
            }
        });

        // This replaces the dismiss listener set from the dismissListener parameter earlier, so it
        // calls that listener itself before the flag reset and ad teardown.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Null is accepted here, unlike the dismiss listener in showExitDialog.
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
                DebugConfig.continueBoostShowing = false;
                carouselAd.onPause();
                carouselAd.destory();
            }
        });
        // Same window styling as the exit dialog; it is applied whether or not show ran above.
        Window window = dialog.getWindow();
        window.getDecorView().setBackground(new ColorDrawable(activity.getResources().getColor(R.color
                .colorTransparent)));
        window.getDecorView().setPadding(AppUtils.dipToPx(activity, 40), 0, AppUtils.dipToPx(activity, 40), 0);
        window.getDecorView().setBackground(new ColorDrawable(activity.getResources().getColor(R.color
                .colorTransparent)));
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setAttributes(windowManagerParams);

        return dialog;
    }

    /**
     * Drives the close control for three seconds. The timer ticks at 0, 1, 2 and 3 seconds on its
     * own thread and posts each tick to the main thread, where the label gets a seconds suffix and
     * the image a matching countdown icon. At zero the image switches to the close icon and gets a
     * handler that dismisses and calls onImageClick, and the timer is cancelled. A separate 3000ms
     * delayed task repeats that final step, so the close control is enabled even if the last tick
     * is late.
     */
    private void startCountdown(final TextView textView, final ImageView imageView, final AlertDialog dialog,
                                final OnClickListener
                                        onImageClick, final OnClickListener onTextClick) {
        // Counts down from 3 to 0 over four ticks; because this is a field of the singleton,
        // starting another countdown meanwhile resets it for both.
        countdownSeconds = 3;
        timer = new Timer();
        // The original label is captured once, so each tick rebuilds the text from it instead of
        // adding a second suffix to the previous one.
        final CharSequence label;
        if (textView != null) {
            label = textView.getText();
        } else {
            label = null;
        }

        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // View changes must happen on the main thread, so the timer thread only posts the
                // work there.
                TaskExecutor.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (textView != null) {
                            // For a label L and 2 seconds left, the text becomes L(2s); at 0 the
                            // plain label comes back.
                            if (countdownSeconds > 0) {
                                textView.setText(label + "(" + countdownSeconds + "s)");
                            } else {
                                textView.setText(label);
                            }
                        }
                        // Counter values outside 0 to 3 leave the icon unchanged.
                        if (countdownSeconds == 3) {
                            imageView.setImageResource(R.mipmap.count_down_3s);
                        } else if (countdownSeconds == 2) {
                            imageView.setImageResource(R.mipmap.count_down_2s);
                        } else if (countdownSeconds == 1) {
                            imageView.setImageResource(R.mipmap.count_down_1s);
                        } else if (countdownSeconds == 0) {
                            imageView.setImageResource(R.mipmap.circle_close);
                        }
                        // The decrement below runs after this check, so the zero tick is the last
                        // one that matches and leaves the counter at -1.
                        if (countdownSeconds == 0) {
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    onImageClick.onClick(v);
                                }
                            });
                            if (textView != null && onTextClick != null) {
                                textView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        onTextClick.onClick(v);
                                    }
                                });
                            }
                            // Cancelling stops further ticks, but the decrement below still runs
                            // once for this tick.
                            timer.cancel();
                        }
                        countdownSeconds--;
                    }
                });
            }
        };

        // Does nothing when the dialog is not showing, for example when another diversion dialog
        // was already up and this one was never shown.
        TaskExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    return;
                }
                if (imageView != null) {
                    imageView.setImageResource(R.mipmap.circle_close);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            onImageClick.onClick(v);
                        }
                    });
                }
                // Restores the plain label in case the final tick has not run yet.
                if (textView != null) {
                    textView.setText(label);
                }
            }
        }, 3000);
        // The first tick runs at once, so the 3s icon and suffix appear as soon as the countdown
        // starts.
        timer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Shows a non-cancelable 320dp error dialog whose only button dismisses and forwards the click
     * to listener, so that button is the only way to close it.
     */
    public void showNetworkErrorDialog(final Context context, final OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.network_error_dialog_layout, null, false);

        final Button updateBtn = dialogView.findViewById(R.id.update_button);
        updateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });


        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = AppUtils.dipToPx(context, 320);
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(windowManagerParams);
    }

    /**
     * Shows a non-cancelable permission prompt. The open button requires listener, while the close
     * button accepts a null closeListener. The decor view background is made transparent here,
     * instead of setting the window background as the other 320dp dialogs do.
     */
    public void showNotiPermissionDialog(final Context context, final OnClickListener listener, final OnClickListener
            closeListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.noti_permission_dialog_layout, null, false);

        final Button okBtn = dialogView.findViewById(R.id.open_btn);
        final ImageView closeBtn = dialogView.findViewById(R.id.close_btn);

        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });


        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackground(new ColorDrawable(context.getResources().getColor(R.color.colorTransparent)));
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = AppUtils.dipToPx(context, 320);
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setAttributes(windowManagerParams);
    }

    /**
     * Asks for the overlay permission. When FloatWindowManager already reports it granted, the go
     * button only dismisses; otherwise it reports the click, opens a permission screen and then
     * launches GuideDialogActivity with a tip. The close button dismisses without making any
     * request.
     */
    public void showFloatPermissionDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_float, null, false);

        final TextView btnStart = dialogView.findViewById(R.id.float_go_btn);
        final ImageView floatClose = dialogView.findViewById(R.id.float_close_btn);

        btnStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FloatWindowManager.getInstance().checkOverlayPermission(context)) {
                    ReportHelper.reportEvent(context, "BOOSTER_Authorize_upside_click");
                    // Two ROM checks choose vendor permission-editor intents that carry the app
                    // package, and the tip activity follows 100ms later; on other systems
                    // FloatWindowManager opens the request and the tip follows after 300ms.
                    if (RomUtils.isVivo()) {
                        Intent vivoIntent = new Intent("com.iqoo.secure.PERMISSION_MANAGER");
                        ComponentName componentName = new ComponentName("com.vivo.permissionmanager", "com.vivo" +
                                ".permissionmanager.activity.PurviewTabActivity");
                        vivoIntent.setComponent(componentName);
                        vivoIntent.putExtra("packagename", context.getPackageName());
                        vivoIntent.putExtra("tabId", "1");
                        context.startActivity(vivoIntent);
                        TaskExecutor.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, GuideDialogActivity.class);
                                // NEW_TASK is set because the context passed in need not be an
                                // activity, and starting an activity from a non-activity context
                                // requires that flag.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The tip is stored under the key "4", which matches the
                                // permission value 4 put into the same intent.
                                intent.putExtra("permission", 4);
                                intent.putExtra("4", context.getResources().getString(R.string.vivo_float_permission_tip));
                                context.startActivity(intent);
                            }
                        }, 100);
                    } else if (RomUtils.isMiui()) {
                        //miui
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.putExtra("extra_pkgname", context.getPackageName());
                        context.startActivity(intent);
                        TaskExecutor.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, GuideDialogActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("permission", 4);
                                intent.putExtra("4", context
                                        .getResources().getString(R.string.float_permission_tip));
                                context.startActivity(intent);
                            }
                        }, 100);
                    } else {
                        FloatWindowManager.getInstance().requestOverlayPermission(context);
                        TaskExecutor.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, GuideDialogActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("permission", 4);
                                intent.putExtra("4", context
                                        .getResources().getString(R.string.float_permission_tip));
                                context.startActivity(intent);
                            }
                        }, 300);
                    }
                }
                // Runs on every branch, including when the permission was already granted.
                dialog.dismiss();
            }
        });


        floatClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = AppUtils.dipToPx(context, 320);
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(windowManagerParams);
    }

    /**
     * Shows a non-cancelable confirmation that names num files. Delete calls onConfirm and cancel
     * calls onCancel, each while the dialog is still open and before it is dismissed, so callback
     * must be non-null.
     */
    public void showDeleteDialog(final Context context, final int num, final ConfirmCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null, false);

        final TextView deleteBtn = dialogView.findViewById(R.id.delete);
        final TextView cancelBtn = dialogView.findViewById(R.id.cancel);
        final TextView msg = dialogView.findViewById(R.id.delete_body);
        // For num 3 the message reads 你即将删除3个文件，删除后无法恢复。
        msg.setText("你即将删除" + num + "个文件，删除后无法恢复。");


        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm();
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
                dialog.dismiss();
            }
        });


        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = AppUtils.dipToPx(context, 320);
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(windowManagerParams);
    }

    /**
     * Reuses the delete layout as a one-button notice: the delete button is hidden, and the cancel
     * button, relabelled with the sure string, only dismisses.
     */
    public void showFileDeletedDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null, false);

        final TextView deleteBtn = dialogView.findViewById(R.id.delete);
        final TextView cancelBtn = dialogView.findViewById(R.id.cancel);
        final TextView msg = dialogView.findViewById(R.id.delete_body);
        msg.setText("您的文件已被删除");
        deleteBtn.setVisibility(View.GONE);
        cancelBtn.setText(context.getResources().getString(R.string.sure));
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = AppUtils.dipToPx(context, 320);
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(windowManagerParams);
    }

    /**
     * Static, unlike the other dialogs, since it uses no instance state. It shows the image at uri
     * in a full-screen Dialog styled by R.style.dialog, which closes through its close view or
     * through back press, because cancelable keeps its default.
     */
    public static void showImageDialog(final Context context, Uri uri) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View view = View.inflate(context, R.layout.dialog_lod_image, null);
        // The content is set on the window directly, and its size is set to MATCH_PARENT in both
        // directions before show.
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView img = view.findViewById(R.id.dialog_image);
        ImageView dialogClose = view.findViewById(R.id.dialog_close);
        dialogClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        img.setImageURI(uri);
        dialog.show();
    }

    /**
     * Shows a small 197dp overlay prompt for a posted notification. Tapping the prompt fires the
     * notification's content intent and records it through NotificationDao. The close view, back
     * press or an outside touch only dismisses.
     */
    public void showGrabRedDialog(final Context context, final StatusBarNotification sbn) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_grab_red, null, false);
        dialogView.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.grab_red_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the pending intent was cancelled, send throws before the save below runs,
                    // so nothing is recorded; the dialog is still dismissed.
                    sbn.getNotification().contentIntent.send();
                    // The stored title is the ticker text before its first colon, so a ticker
                    // "Sender: hello" is saved as "Sender". The entry is tagged grabRed and
                    // carries the notification's post time.
                    NotificationDao.getInstance(context).saveNotification(sbn.getPackageName(),
                            sbn.getNotification().tickerText.toString().split(":")[0], "grabRed", sbn
                                    .getPostTime());
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(dialogView);
        // The window type must be set before show. API 26 and later require
        // TYPE_APPLICATION_OVERLAY for app overlays, older versions use TYPE_SYSTEM_ALERT, and
        // both need the overlay permission.
        if (Build.VERSION.SDK_INT >= 26) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = AppUtils.dipToPx(context, 197);
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(windowManagerParams);
    }

    /**
     * Same confirmation flow as showDeleteDialog, with a fixed message about clearing the red
     * packet history.
     */
    public void showClearRedPacketDialog(final Context context, final ConfirmCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null, false);
        final TextView deleteBtn = dialogView.findViewById(R.id.delete);
        final TextView cancelBtn = dialogView.findViewById(R.id.cancel);
        final TextView msg = dialogView.findViewById(R.id.delete_body);
        msg.setText("你即将清空红包历史记录");

        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm();
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = AppUtils.dipToPx(context, 320);
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(windowManagerParams);
    }

    /**
     * One-button notice built the same way as showFileDeletedDialog, with a record-cleared
     * message.
     */
    public void showRecordClearedDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null, false);
        final TextView deleteBtn = dialogView.findViewById(R.id.delete);
        final TextView cancelBtn = dialogView.findViewById(R.id.cancel);
        final TextView msg = dialogView.findViewById(R.id.delete_body);
        msg.setText("记录已被清除");
        deleteBtn.setVisibility(View.GONE);
        cancelBtn.setText(context.getResources().getString(R.string.sure));
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.width = AppUtils.dipToPx(context, 320);
        //设置窗口位置
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(windowManagerParams);
    }

    /**
     * Receives the user's choice from the two-button dialogs built on the delete layout; one
     * method is called per button press, before the dialog is dismissed.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
