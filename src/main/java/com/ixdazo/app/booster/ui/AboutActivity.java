package com.ixdazo.app.booster.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.AssetTextReader;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.ixdazo.app.booster.util.Logger;
import com.ixdazo.app.booster.util.ToastUtils;
import com.nxtools.app.cn3.booster.R;

public class AboutActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "AboutActivity";
    private TextView copyrightView;
    private ImageView iconView;
    long lastClickTime = 0L;
    int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTaskUtils.applyTaskDescription(this);
        setContentView(R.layout.activity_about);
        initViews();
        TextView privacyText = findViewById(R.id.privacy_policy_terms_of_service);
        privacyText.setText(buildPrivacyText());
        // Without LinkMovementMethod the ClickableSpans would be drawn but their onClick would
        // never run.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.mainpage_bg_color)));
        }
    }

    private SpannableString buildPrivacyText() {
        String privacy_policy_terms_of_service = getResources().getString(R.string.privacy_policy_terms_of_service);
        Spanned spanned = Html.fromHtml(privacy_policy_terms_of_service);
        SpannableString spannableString = new SpannableString(spanned);
        // The rendered text must contain "&" with at least one character before it: the privacy
        // span covers [0, index - 1) and the terms span [index + 1, end), so the character just
        // before the marker and the marker itself stay plain. For "Privacy Policy & Terms" index
        // is 15, giving "Privacy Policy" and " Terms"; with no "&" index is -1, setSpan gets an
        // end of -2 and throws IndexOutOfBoundsException.
        int index = spannableString.toString().indexOf("&");
        if (DebugConfig.enabled)
            Log.d(TAG, "&.index:" + index);
        ClickableSpan privacyClickabe = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Starting the browser can fail, for example with ActivityNotFoundException when
                // nothing handles the URL; the catch turns that into a tap that does nothing
                // instead of a crash.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://agreement.example/booster/privacy.html");
                    intent.setData(content_url);
                    AboutActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        spannableString.setSpan(privacyClickabe, 0, index - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, index - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan termsClickabe = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://agreement.example/booster/tos.html");
                    intent.setData(content_url);
                    AboutActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        spannableString.setSpan(termsClickabe, index + 1, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), index + 1, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private SpannableString buildFeedText() {
        String feedDescription = getResources().getString(R.string.feed_description);
        Spanned spanned = Html.fromHtml(feedDescription);
        SpannableString spannableString = new SpannableString(spanned);
        String spannableStringStr = spannableString.toString();
        // The marker is the full-width colon "：", not the ASCII one, and everything after it is
        // taken as the email address and made clickable. If that colon is missing, index is -1,
        // command_index is 0 and the whole text becomes both the address and the link.
        int index = spannableStringStr.indexOf("：");
        int command_index = index + 1;
        String address = spannableStringStr.substring(command_index);
        if (DebugConfig.enabled)
            Log.d(TAG, ":.index:" + index + ",address:" + address);
        ClickableSpan clickabe = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a mailto: URI targets email apps; the address is also
                    // passed as the EMAIL extra.
                    intent.setData(Uri.parse("mailto:" + address));
                    intent.putExtra("android.intent.extra.EMAIL", address);
                    Intent.createChooser(intent, "Choose Email Client");
                    AboutActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        spannableString.setSpan(clickabe, command_index, spannableStringStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF2358c5)), command_index, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void initViews() {
        iconView = findViewById(R.id.about_icon);
        // The icon gets its own listener here, which shows the trimmed text of the asset lc.txt,
        // or a fixed fallback label when that asset reads back empty.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String lc = AssetTextReader.readText(getApplicationContext(), "lc.txt");
                if (!TextUtils.isEmpty(lc)) {
                    lc = lc.trim();
                } else {
                    lc = "Umeng";
                }
                Logger.log(TAG, "LC: " + lc);
                ToastUtils.show("LC: " + lc);
            }
        });
        copyrightView = findViewById(R.id.copyright);
        copyrightView.setOnClickListener(this);

        findViewById(R.id.about_back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getIntent().getStringExtra("target");

        TextView versionTextView = findViewById(R.id.about_version);
        TextView feedTextView = findViewById(R.id.feed);
        getResources().getString(R.string.feed_description);
        feedTextView.setText(buildFeedText());
        feedTextView.setMovementMethod(LinkMovementMethod.getInstance());

        versionTextView.setOnClickListener(this);
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            // The version appears as "v" plus versionName; if the package lookup fails the view
            // keeps its layout text.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            versionTextView.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the exit uses the left-enter/right-exit animations;
        // onBackPressed also ends up here.
        overridePendingTransition(R.anim.activity_left_enter,
                R.anim.activity_right_exit);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_icon:
                AppUtils.startTimingActivity(this);
                break;
            case R.id.copyright:
                countVersionTaps();
                // Only the tap that brings the count to exactly 5 writes the flag and shows the
                // toast; further quick taps push the count past 5 and do nothing. commit writes
                // the flag synchronously before the toast appears.
                if (clickCount == 5) {
                    SharedPreferences sp_wx = getSharedPreferences("cf", MODE_PRIVATE);
                    sp_wx.edit().putBoolean("scene_debug", true).commit();
                    ToastUtils.show("Scene Debug Mode Enabled");
                }
                break;
            case R.id.about_version:
                countVersionTaps();
                break;
        }
    }

    // 连续点击计数，间隔超过 1 秒则重新计数
    private void countVersionTaps() {
        // Trace: the first tap finds lastClickTime 0, so the gap is large and the count goes to 1;
        // taps each within 1000 ms then give 2, 3 and so on. A tap after a longer pause with a
        // non-zero count resets it to 0 and returns without counting, so the next tap starts again
        // at 1.
        if ((System.currentTimeMillis() - lastClickTime) > 1000) {
            if (clickCount == 0) {
                lastClickTime = System.currentTimeMillis();
            } else {
                lastClickTime = System.currentTimeMillis();
                clickCount = 0;
                return;
            }
        }
        clickCount++;
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
