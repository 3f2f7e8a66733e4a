/*
 * A TextView that formats hours and minutes with Locale.US, so the digits stay ASCII in any
 * locale.
 */
package com.ixdazo.app.booster.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows a duration as hours and minutes, "H:MM" (e.g. 5400 s shows "1:30"). The lock screens use
 * it for the charge time left.
 */
public class DxDigitalTimeDisplay extends TextView {

    public DxDigitalTimeDisplay(Context context) {
        super(context);
    }

    public DxDigitalTimeDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int hours, int minutes) {
        setText(String.format(Locale.US, "%d:%02d", hours, minutes));
    }

    /**
     * Seconds are cut down to whole minutes.
     */
    public void setTime(int seconds) {
        // Example: 3725 s is 1 hour, and the 125 s left give 2 minutes, shown as "1:02"; the 5
        // spare seconds are dropped.
        setTime(seconds / 3600, seconds % 3600 / 60);
    }

    public void setSeconds(int seconds) {
        setTime(seconds);
    }
}
