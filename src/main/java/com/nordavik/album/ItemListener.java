/*
 * The album's host implements this through SelectionAdapter; each call passes the item together
 * with the view that was tapped.
 */
package com.nordavik.album;

import android.view.View;

/**
 * Taps on a picture of the album: on the picture itself, or on its check box.
 */
interface ItemListener<T> {
    void onItemClick(T item, View view);

    void onItemCheck(T item, View view);
}
