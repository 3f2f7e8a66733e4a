/*
 * One callback, with the tapped view and its new checked state.
 */
package com.nordavik.album;

import android.view.View;

/**
 * Told when the user checks or unchecks a picture or a date's header.
 */
interface CheckChangeListener {
    void onCheckChanged(View view, Boolean check);
}
