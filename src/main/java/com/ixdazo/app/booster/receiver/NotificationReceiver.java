/*
 * Shows one randomly chosen promotional notification at most once per interval. Every broadcast
 * first calls AppUtils.startTimingActivity. The very first broadcast only records the current time
 * in AppConfig. After that, when more than interval has passed, one of four types is picked at
 * random. The cool, power and boost types post their notice at once. The clean type starts a
 * CleanManager scan with this receiver as its ScanListener, and onCancel later builds the size
 * text from the scan summary and posts the clean notice. The receiver stores context, cleanTask,
 * sizeText and unit in instance fields so those callbacks can reach them.
 */
package com.ixdazo.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixdazo.app.booster.builder.NotificationHelper;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.scan.CleanHandler;
import com.ixdazo.app.booster.scan.CleanManager;
import com.ixdazo.app.booster.scan.ScanListener;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.nxtools.app.cn3.booster.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class NotificationReceiver extends BroadcastReceiver implements ScanListener {
    private final static String TAG = NotificationReceiver.class.getSimpleName();
    /**
     * Minimum gap between notifications: twenty base units, compared with the time saved in
     * AppConfig.
     */
    public static final long interval = DebugConfig.BASE_UNIT * 20L;
    protected boolean isActive = false;
    private CleanManager cleanTaskFactory;

    private Context context;
    private CleanHandler cleanTask;
    private String sizeText;
    /**
     * Unit suffix that stripUnit removed last. showCleanNotification appends it again after
     * reformatting the number.
     */
    private String unit = "B";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so the scan callbacks, which get no context of their own, can build and post the
        // notification.
        this.context = context;
        String action = intent.getAction();
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "NotificationReceiver action:" + action);
        }
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "Start Timeing Activity");
        }
        // Runs on every broadcast, before and regardless of the throttle below.
        AppUtils.startTimingActivity(context);
            long lastNoti = AppConfig.getInstance(context).getLastNotiTime();
            // Zero means no time was ever saved. The first broadcast only starts the clock and
            // posts nothing.
            if (lastNoti == 0) {
                AppConfig.getInstance(context).setLastNotiTime(System.currentTimeMillis());
                return;
            }
        if (System.currentTimeMillis() - lastNoti > interval) {
            // 5: clean, 7: cool, 6: boost, 8: power
            int[] types = {5, 7, 6, 8};
            // Math.random() is in [0, 1), so the index is 0 to 3 and each of the four types is
            // equally likely.
            int index = (int) (Math.random() * types.length);
            int noiType = types[index];
            switch (noiType) {
                case 7:
                    String noti_title_cpu = context.getResources().getString(R.string.noti_cpu_title);
                    String noti_cpu_description = context.getResources().getString(R.string.noti_cpu_description);
                    String cool = context.getResources().getString(R.string.cool);
                    NotificationHelper.showNotice(this.context, noiType, noti_title_cpu, noti_cpu_description, cool);
                    break;
                case 8:
                    String noti_battery_title = context.getResources().getString(R.string.noti_battery_title);
                    String noti_battery_description = context.getResources().getString(R.string.noti_battery_description);
                    String save_power = context.getResources().getString(R.string.save_power);
                    NotificationHelper.showNotice(this.context, noiType, noti_battery_title, noti_battery_description, save_power);
                    break;
                case 6:
                    // A whole number from 500 to 899, shown as megabytes in the boost text.
                    int ram = (int) (Math.random() * 400 + 500);
                    String noti_boost_title = context.getResources().getString(R.string.noti_boost_title);
                    String noti_boost_description = String.format(context.getResources().getString(R.string.noti_boost_description), ram + "MB");
                    String boost = context.getResources().getString(R.string.boost);
                    NotificationHelper.showNotice(this.context, noiType, noti_boost_title, noti_boost_description, boost);
                    break;
                case 5:
                    // No notice is posted here. It comes from onCancel once the scan handler
                    // reports back through this listener.
                    this.cleanTaskFactory = CleanManager.getInstance();
                    cleanTask = this.cleanTaskFactory.createHandler(this, false, isActive);
                    break;
            }
        }
    }

    /**
     * Splits the two-letter suffixes GB, MB and KB off the text and stores them in unit. Anything
     * else is taken to end in a single "B". Example: "1.5GB" gives "1.5" with unit "GB", and
     * "512B" gives "512" with unit "B". The input must be non-empty.
     */
    private String stripUnit(String input) {
        String ret = input;
        if (input.endsWith("GB")) {
            unit = "GB";
            ret = input.substring(0, input.length() - 2);
        } else if (input.endsWith("MB")) {
            unit = "MB";
            ret = input.substring(0, input.length() - 2);
        } else if (input.endsWith("KB")) {
            unit = "KB";
            ret = input.substring(0, input.length() - 2);
        } else {
            unit = "B";
            ret = input.substring(0, input.length() - 1);

        }
        return ret;
    }

    @Override
    public void reportSize(ScanResult rs, long size) {

    }

    @Override
    public void reportFile(String filename, int type, long size) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCancel() {
        // Reads the total from the handler created in onReceive, so this callback depends on that
        // handler having been stored.
        long total = this.cleanTask.getSummary().getTotal();
        // Used only when the scan total is zero. It is a byte count from 15,000,000 up to just
        // under 25,000,000.
        long bValue = (long) (Math.random() * 10000 * 1000 + 1.5E7);
        sizeText = SizeFormatter.formatSize(total == 0 ? bValue : total);
        // Commas become dots so the number parses with Float.parseFloat later, whatever decimal
        // separator the formatted size used.
        if (sizeText.contains(",")) {
            sizeText = sizeText.replace(",", ".");
        }
        showCleanNotification();
    }

    private void showCleanNotification() {
        StringBuffer sb = new StringBuffer();
        String textValue = stripUnit(this.sizeText);
        if (!TextUtils.isEmpty(textValue)) {
            // Keeps only characters from '0' through ':' and dots, dropping spaces and any other
            // text left around the number.
            for (int i = 0, len = textValue.length(); i < len; i++) {
                if ((textValue.charAt(i) >= '0' && textValue.charAt(i) <= ':')
                        || (textValue.charAt(i) == '.')) {
                    sb.append(textValue.charAt(i));
                }
            }
            String value = sb.toString();
            String s = "";
            // Values of 10 or more are shown with no decimals. For example, 123.7 becomes "124"
            // through the "###" pattern. Smaller values get one decimal in English format, for
            // example 3.46 becomes "3.5".
            if (Float.parseFloat(value) >= 10) {
                s = new DecimalFormat("###").format(Float.parseFloat(value));
            } else {
                String format = String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(value));
                if (Float.parseFloat(format) < 1) {
                    format = "0" + format;
                }
                s = format;
            }
            // The reformatted number and the stripped unit are joined again, for example "124MB",
            // and placed into the title template.
            String noti_title_clean = String.format(context.getString(R.string.noti_clean_title), s + unit);
            NotificationHelper.showNotice(context, 5, noti_title_clean, context.getResources().getString(R.string.noti_clean_description), context.getResources().getString(R.string.clean));
        } else {
            // Fallback when no digits were left: a whole number from 5 to 20 divided by 10, giving
            // 0.5 to 2.0, shown as gigabytes.
            float value = (int) (Math.random() * 16 + 5);
            value /= 10;
            String noti_title_clean = String.format(context.getString(R.string.noti_clean_title), value + "GB");
            NotificationHelper.showNotice(context, 5, noti_title_clean, context.getResources().getString(R.string.noti_clean_description), context.getResources().getString(R.string.clean));
        }
    }

    @Override
    public void onComplete() {
    }
}
