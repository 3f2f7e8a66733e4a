/*
 * CheckBox whose click can be intercepted before its state changes. When a listener is set for the
 * current direction, performClick calls it and returns true without toggling.
 */
package com.ixdazo.app.booster.clean.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class PreCheckBox extends CheckBox {

    public PreCheckBox(Context context) {
        super(context);
    }

    public PreCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private PreCheckListener preCheckedListener = null;

    private PreCheckListener preUncheckedListener = null;

    @Override
    public boolean performClick() {
        // An unchecked box consults the pre-check listener and a checked box the pre-uncheck
        // listener. The normal toggle and click handling in super runs only when no matching
        // listener is set.
        if(!isChecked() && preCheckedListener != null) {
            preCheckedListener.onPreCheck();
            return true;
        }

        if (isChecked() && preUncheckedListener != null) {
            preUncheckedListener.onPreCheck();
            return true;
        }

        return super.performClick();
    }

    public void setOnPreCheckedListener(PreCheckListener listener) {
        preCheckedListener = listener;
    }

    private void setOnPreUnCheckedListener(PreCheckListener listener) {
        preUncheckedListener = listener;
    }

    public static interface PreCheckListener {
        public void onPreCheck();
    }
}
