/*
 * Checks PermissionActivity's list: one row per permission under permission_list, each with a name
 * and a request button that turns disabled and reads as granted once the permission is held.
 * Storage is granted beforehand to show the granted state, contacts goes through the runtime
 * prompt, and row 6 opens a battery optimisation settings screen.
 */
package com.ixdazo.app.booster.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nxtools.app.cn3.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * One row for each thing hasAllPermissions checks; a granted one says so, a missing one asks
     * through the system prompt or its settings screen, and the row follows the answer.
     */
    @Test
    public void listsEachPermissionAndAsksForIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so row 0 is built in its granted state.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.permission_list);

        // Nine rows, storage first and usage access last.
        assertEquals(9, list.getChildCount());
        assertEquals(app.getString(R.string.permission_storage), name(list, 0));
        assertEquals(app.getString(R.string.permission_usage), name(list, 8));
        assertFalse(button(list, 0).isEnabled());
        assertEquals(app.getString(R.string.permission_granted), button(list, 0).getText().toString());

        button(list, 2).performClick();
        // Robolectric shows no prompt; it only records the request, which is answered by hand
        // below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        // The grant comes before the callback so that the row's recheck sees READ_CONTACTS as held
        // and disables its button.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(button(list, 2).isEnabled());

        // Row 6 is still enabled, and its click starts the settings action for ignoring battery
        // optimisations rather than a prompt.
        assertTrue(button(list, 6).isEnabled());
        button(list, 6).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static String name(LinearLayout list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.permission_name)).getText().toString();
    }

    private static Button button(LinearLayout list, int row) {
        return (Button) list.getChildAt(row).findViewById(R.id.permission_request);
    }
}
