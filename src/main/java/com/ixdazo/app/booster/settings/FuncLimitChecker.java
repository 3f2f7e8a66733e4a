/*
 * Decides whether features are limited: true while the ad SDK flags a limit, or while less than
 * the SDK's limit period, in seconds, has passed since the first start time held in AppConfig;
 * each answer is logged.
 */
package com.ixdazo.app.booster.settings;

import android.content.Context;

import com.nx.sdk.coinad.CoinAD;
import com.ixdazo.app.booster.util.Logger;

public class FuncLimitChecker {
    public static boolean checkFunctionLimited(Context context) {
        long startTime = AppConfig.getInstance(context).getFirstStartTime();
        // No recorded first start counts as now, giving 0 elapsed. Example: period 600 s, first
        // start 300 000 ms ago, 300 000 < 600 000, so limited.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        Logger.log("isFuncLimited","CoinAD.getInstance().isFuncLimited():" + CoinAD.getInstance().isFuncLimited() +
                ",CoinAD.getInstance().funcLimitedTime():" + CoinAD.getInstance().funcLimitedTime());
        // Limited while the SDK says so, or until the limit period (in seconds) since first start has passed
        if (CoinAD.getInstance().isFuncLimited() || (!CoinAD.getInstance().isFuncLimited() && ((System
                .currentTimeMillis() -
                startTime) < ((long) CoinAD.getInstance().funcLimitedTime()) * 1000))) {
            Logger.log("isFuncLimited","true");
            return true;
        } else {
            Logger.log("isFuncLimited","false");
            return false;
        }
    }
}
