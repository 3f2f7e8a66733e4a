/*
 * Exercises DialogHelper's continue-boost dialog on Robolectric activities: what its action button
 * opens for a given type, that only one dialog shows at a time, and that it closes only after a
 * countdown. The static flag DebugConfig.continueBoostShowing is checked to be false once a dialog
 * closes, and setUp clears it so each test starts with it false. record builds click listeners
 * that append their name to calls, so a test can check which callbacks ran and in what order.
 */
package com.ixdazo.app.booster.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.ui.CpuCoolActivity;
import com.ixdazo.app.booster.ui.MainActivity;
import com.nxtools.app.cn3.booster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    /**
     * Callback names in the order they ran.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        DebugConfig.continueBoostShowing = false;
    }

    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add(name);
            }
        };
    }

    /** Type 7 (back from a cooling screen's sibling) offers the cooler and opens it for result 99. */
    @Test
    public void continueBoostDialogOpensTheToolOfItsType() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivityForResult removes the intent it returns, so this empty loop drains
        // the queue and the next intent read is the one the dialog starts.
        while (shadow.getNextStartedActivityForResult() != null) {
            // drop what the main screen started itself
        }
        AlertDialog dialog = DialogHelper.getInstance().showContinueBoostDialog(activity, 7, record("close"), null);
        TextView earnCoins = (TextView) dialog.findViewById(R.id.earn_coins);
        // For type 7 the action text leads with the cooling prompt.
        assertTrue(earnCoins.getText().toString().startsWith("立即降温"));

        earnCoins.performClick();
        // Runs the main-looper work queued by the click before the started activity and the dialog
        // state are checked.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(CpuCoolActivity.class.getName(), started.intent.getComponent().getClassName());
        // 99 is the request code the result will come back under.
        assertEquals(99, started.requestCode);
        assertFalse(dialog.isShowing());
        assertFalse(DebugConfig.continueBoostShowing);
    }

    /** One at a time: a second dialog is not shown while one shows; it closes only after the count. */
    @Test
    public void continueBoostDialogShowsOnceAndClosesAfterTheCountdown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper helper = DialogHelper.getInstance();
        AlertDialog first = helper.showContinueBoostDialog(activity, 5, record("close"),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        calls.add("dismiss");
                    }
                });
        // While the first dialog shows, a second request returns a dialog that is never shown.
        AlertDialog second = helper.showContinueBoostDialog(activity, 6, record("close"), null);
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());

        View close = first.findViewById(R.id.close_btn);
        // A close before the countdown ends is ignored.
        close.performClick();
        assertTrue(first.isShowing());

        // Three seconds of looper time let the countdown run out, after which close works.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        // The close listener runs before the dismiss listener, and each runs once.
        assertEquals("[close, dismiss]", calls.toString());

        // Once the first dialog is gone, a new one shows again.
        assertTrue(helper.showContinueBoostDialog(activity, 8, record("close"), null).isShowing());
    }
}
