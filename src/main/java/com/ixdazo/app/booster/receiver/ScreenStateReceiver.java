/*
 * Reacts to screen-off and boot broadcasts one second after they arrive. Unless a call is ringing
 * or active, it makes sure ServiceHelper is initialized on a background thread. On screen-off it
 * also sends a ".Notification" broadcast scoped to this package. The call state comes from a
 * CallStateListener registered on the first broadcast, and its callbacks set the inCall flag that
 * later broadcasts read.
 */
package com.ixdazo.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.ServiceHelper;

/**
 * 描述：接收系统开机 和 锁屏广播
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStateReceiver";

    /**
     * This is fetched again on every broadcast, but the listener is registered on it only once per
     * receiver instance.
     */
    private TelephonyManager telephonyManager;
    /** One listener per receiver, registered on its first broadcast. */
    private CallStateListener callStateListener;
    /**
     * Starts false, so until the listener reports a state, broadcasts treat the phone as idle.
     */
    private boolean inCall;
    /**
     * Holds the context of the most recent broadcast; the screen-off broadcast is sent through it.
     */
    private Context context;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The work goes to TaskExecutor with a 1000 ms delay; the captured context and intent are
        // used after onReceive has returned.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenStateReceiver.this.context = context;
                Log.d("aaaaaaaaaaaa", "lock--------onReceive");
                String action = intent.getAction();

                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (callStateListener == null) {
                    callStateListener = new CallStateListener();
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }

                // Screen-on broadcasts also arrive through the filter in CoinLockScreenService,
                // but they match neither branch, so their only effect is the listener registration
                // above.
                if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    if (!inCall) {
                        Log.d("aaaaaaaaaaaa", "lock--------去启动");
                        Log.d("aaaaaaaaaaaa", "lock--------判断可以展示锁屏");
                        // Initialization runs on its own thread, and the null check skips it when
                        // ServiceHelper already has an instance for this context.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (ServiceHelper.get(context) == null) {
                                    ServiceHelper.init(context);
                                }
                            }
                        }).start();
                    }
                }
                if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    // The action is the package name plus ".Notification", and setPackage limits
                    // delivery to this app's own receivers.
                    Intent it = new Intent(context.getPackageName() + ".Notification");
                    it.setPackage(context.getPackageName());
                    ScreenStateReceiver.this.context.sendBroadcast(it);
                    Log.d(TAG, "lockScreenReceiver:" + it.getAction());
                }
            }
        }, 1000);
    }

    /**
     * Maps IDLE to not in a call and RINGING or OFFHOOK to in a call; any other state leaves the
     * flag unchanged.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    inCall = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    inCall = true;
                    break;
                default:
                    break;
            }
        }
    }
}
