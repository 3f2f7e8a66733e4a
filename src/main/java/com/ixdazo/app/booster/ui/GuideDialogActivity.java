/*
 * Shows a hint card pinned to the bottom of the screen, worded according to an int "permission"
 * intent extra, while the user is on a system settings screen. The card swallows its own touches,
 * and any touch that reaches the surrounding container closes the activity. A looping Lottie
 * switch animation sits beside the title, and its top margin follows the title's line count.
 */
package com.ixdazo.app.booster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.util.AppUtils;
import com.nxtools.app.cn3.booster.R;

public class GuideDialogActivity extends BaseActivity {

    private RelativeLayout dialogContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_permission_guide_dialog);

        dialogContainer = findViewById(R.id.dialog_container);

        showGuideDialog();

    }

    private void showGuideDialog() {
        Intent intent = getIntent();
        // Codes handled below: 3 swaps in the usage-access title, 4 takes the title from the "4"
        // string extra and puts the app name in the tip, and 5 sets the overlay tip. Other values,
        // including the default 0, keep the notification title.
        int permission = intent.getIntExtra("permission", 0);

        View permissionGuideView = LayoutInflater.from(GuideDialogActivity.this).
                inflate(R.layout.notification_permission_guide_layout, null,false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The card is fixed at 102 dp tall and aligned to the container's bottom.
        layoutParams.height = AppUtils.dipToPx(this, 102);
        permissionGuideView.setLayoutParams(layoutParams);
        dialogContainer.addView(permissionGuideView);
        setContentView(dialogContainer);

        // Consuming every touch here keeps taps on the card from reaching the container listener
        // that finishes the activity.
        permissionGuideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final TextView permissionTitle = permissionGuideView.findViewById(R.id.notification_guide_dialog_title);
        String title = getString(R.string.notification_guide_dialog_title);
        if (permission == 3) {
            title = getString(R.string.usage_guide_dialog_title);
        }
        // The title resource is a format string that takes the app name.
        title = String.format(title, getString(com.qq.e.R.string.app_name));
        if (permission == 4) {

            // Replaces the formatted title entirely; a missing extra gives a null title.
            title = intent.getStringExtra("4");
            TextView tipText = findViewById(R.id.tip);
            tipText.setText(getResources().getString(com.qq.e.R.string.app_name));
        }
        if(permission == 5){
            TextView tipText = findViewById(R.id.tip);
            tipText.setText(getResources().getString(R.string.allow_display_on_the_upper_layer_of_other_applications));
        }
        permissionTitle.setText(title);
        final LottieAnimationView permissionSwitch = permissionGuideView.findViewById(R.id.notification_permission_guide_switch);
        // The line count is known only after layout, so the switch margin is set in a global
        // layout listener. The listener stays registered and reruns on each layout pass: 2 lines
        // use dimen_58dp, 1 line uses dimen_46dp, and any other count keeps the current margin.
        permissionTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = permissionTitle.getLineCount();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) permissionSwitch.getLayoutParams();
                if (DebugConfig.DEBUG) {
                    Log.d(GuideDialogActivity.class.getSimpleName(), "lineCount：" + lineCount);
                }
                if (lineCount == 2) {
                    params.topMargin = (int) getResources().getDimension(R.dimen.dimen_58dp);
                } else if (lineCount == 1) {
                    params.topMargin = (int) getResources().getDimension(R.dimen.dimen_46dp);
                }
                permissionSwitch.setLayoutParams(params);
            }
        });

        permissionSwitch.loop(true);
        permissionSwitch.playAnimation();

        // Any touch on the container outside the card closes the guide; returning false leaves the
        // event unconsumed.
        dialogContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                return false;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back closes only this guide, returning to the screen beneath it.
        finish();
    }
}
