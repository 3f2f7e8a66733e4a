/*
 * Follows the phone's call state across broadcasts to spot missed and finished calls, and opens
 * TimingTaskActivity for each one. onReceive cleans the incoming number and keeps it in the static
 * phoneNumber. It records each state in the static lastState. On IDLE it looks back at lastState:
 * RINGING means a missed call (type 9) and OFFHOOK means a finished call (type 8). If AppConfig
 * enables that kind, launchTimingTask is called. That method waits 500 ms, looks up the contact
 * off the main thread, then starts the activity on the main thread.
 */
package com.ixdazo.app.booster.receiver;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.model.ContactInfo;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.ui.TimingTaskActivity;
import com.ixdazo.app.booster.util.ContactLookup;
import com.nxtools.app.cn3.booster.R;

public class NXIncomingCallReceiver extends BroadcastReceiver {
    private final static String TAG = NXIncomingCallReceiver.class.getSimpleName();
    /**
     * Call state seen in the previous broadcast. It is static, so it survives between broadcasts
     * even if each broadcast gets a new receiver object. It starts empty, so the first RINGING
     * counts as a new ring.
     */
    private static String lastState = "";
    /** Set to the placeholder text on the first broadcast. */
    public static String phoneNumber;

    /**
     * Example trace: RINGING with "555-1234" stores "5551234" and lastState RINGING. A following
     * IDLE finds old state RINGING and launches type 9. RINGING, then OFFHOOK, then IDLE launches
     * type 8 instead.
     */
    public void onReceive(final Context context, Intent intent) {
        try {
            if (phoneNumber == null) {
                phoneNumber = context.getResources().getString(R.string.view_call_log);
            }
            if (DebugConfig.DEBUG) {
                Log.e(TAG, "onReceive action:" + intent.getAction());
            }

            // The broadcast can carry no number, for example when the app lacks permission or the
            // caller is hidden. Then pNumber stays empty and the placeholder string stands in for
            // it below.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String pNumber = intent.getExtras().getString(
                    TelephonyManager.EXTRA_INCOMING_NUMBER);

            // Spaces and dashes are removed so a number such as "555 12-34" becomes "5551234"
            // before contact lookup.
            if (!TextUtils.isEmpty(pNumber)) {
                pNumber = pNumber.replace(" ", "");
                pNumber = pNumber.replace("-", "");
                phoneNumber = pNumber;
            }
            if (DebugConfig.DEBUG) {
                Log.e(TAG, "Incoming Call Number: " + pNumber + ",state:" + state);
            }
            // From here on pNumber is never empty. The placeholder text marks a broadcast that
            // arrived without a number.
            if (TextUtils.isEmpty(pNumber)) {
                pNumber = context.getResources().getString(R.string.view_call_log);
            }
            // The listener gets the cleaned number, or the placeholder, and the raw state string
            // for every broadcast, before any state bookkeeping.
            if (listener != null) {
                listener.onCallStateChanged(pNumber, state);
            }

            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {

            }
            if (DebugConfig.DEBUG) {
                Log.e(TAG, "mLastState:" + lastState);
            }
            // Here every RINGING broadcast updates phoneNumber, except that a repeated RINGING
            // without a number (newer systems send one) keeps the number already captured. In the
            // other branch only the first RINGING after a different state does.
            if (Build.VERSION.SDK_INT > 26) {
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                    if (!lastState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)
                            || !TextUtils.equals(pNumber, context.getResources().getString(R.string.view_call_log))) {
                        phoneNumber = pNumber;
                    }
                    KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    if (DebugConfig.DEBUG) {
                        Log.e(TAG, "screenlocked:" + km.inKeyguardRestrictedInputMode());
                    }
                    lastState = TelephonyManager.EXTRA_STATE_RINGING;
                    if (DebugConfig.DEBUG) {
                        Log.e(TAG, "Ring number:" + phoneNumber);
                    }
                }
            } else {
                // Only a RINGING that follows some other state captures the number here. A
                // repeated RINGING leaves phoneNumber and lastState as they are.
                if (!lastState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING) &&
                        state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                    phoneNumber = pNumber;
                    lastState = TelephonyManager.EXTRA_STATE_RINGING;
                    if (DebugConfig.DEBUG) {
                        Log.e(TAG, "Ring number:" + phoneNumber);
                    }

                }
            }

            // OFFHOOK is recorded so the next IDLE is read as the end of an answered call.
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;
                if (DebugConfig.DEBUG) {
                    Log.e(TAG, "Answered number:" + pNumber);
                }
            }

            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (DebugConfig.DEBUG) {
                    Log.e(TAG, "Idle number:" + pNumber);
                }
                // A real number on the IDLE broadcast overwrites the stored one. The placeholder
                // keeps whatever number the ring captured.
                if (!TextUtils.equals(pNumber, context.getResources().getString(R.string.view_call_log))) {
                    phoneNumber = pNumber;
                }

                // The old state is saved before it is overwritten, because it decides which event
                // just ended. Identity comparison works because lastState only ever holds the
                // TelephonyManager constants or the initial empty string. An IDLE after IDLE, or
                // as the first broadcast, launches nothing.
                String oldState = lastState;
                lastState = TelephonyManager.EXTRA_STATE_IDLE;
                if (oldState == TelephonyManager.EXTRA_STATE_RINGING) {
                    if (AppConfig.getInstance(context).isMissedCallOpened()) {
                        // 9: missed call
                        launchTimingTask(context.getApplicationContext(), phoneNumber, 9);
                    }
                } else if (oldState == TelephonyManager.EXTRA_STATE_OFFHOOK) {
                    if (AppConfig.getInstance(context).isFinishCallOpened()) {
                        // 8: finished call
                        launchTimingTask(context.getApplicationContext(), phoneNumber, 8);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface CallStateListener {
        public void onCallStateChanged(String phone, String type);
    }

    /**
     * Static, so the same listener is notified from whichever receiver instance handles a
     * broadcast. It stays null unless assigned elsewhere.
     */
    private static CallStateListener listener = null;

    /**
     * Returns at once when FuncLimitChecker reports the feature limited, or when there is no
     * context. Otherwise it waits 500 ms on TaskExecutor, resolves the contact there, and switches
     * to the main thread to start the activity with the contact under "contact_extra" and the
     * event type under "type_extra".
     */
    private void launchTimingTask(final Context context, final String callString, final int type) {
        if (FuncLimitChecker.checkFunctionLimited(context)) {
            return;
        }

        if (context == null) {
            return;
        }
        TaskExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent i = new Intent(context, TimingTaskActivity.class);
                final Bundle bundle = new Bundle();
                // Without READ_CONTACTS the lookup is skipped. A bare ContactInfo holding only the
                // number is sent instead.
                int checkSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
                ContactInfo contactInfo = null;

                if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                    contactInfo = ContactLookup.getInstance().lookup(context, callString);
                } else {
                    contactInfo = new ContactInfo();
                    contactInfo.setNumber(callString);
                }
                final ContactInfo tmp = contactInfo;
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An activity already showing is finished first, so a new call event
                        // replaces it rather than stacking a second one.
                        if(TimingTaskActivity.currentActivity != null) {
                            TimingTaskActivity.currentActivity.finish();
                        }
                        bundle.putParcelable("contact_extra", tmp);
                        i.putExtras(bundle);
                        i.putExtra("type_extra", type);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });
            }
        }, 500);
    }
}
