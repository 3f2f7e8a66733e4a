/*
 * Node contract shared by trash groups and files: display data, sizes, checked or partial state,
 * and size-based ordering for sorting.
 */
package com.ixdazo.app.booster.clean.item;

import android.graphics.drawable.Drawable;

public interface TrashItem extends Comparable<TrashItem> {

    Drawable getIcon();

    String getName();

    boolean isChecked();

    boolean isPartial();

    void setSelected(boolean checked, boolean fromChild);

    String getPath();

    long getSize();

    long getSelectedSize();

}
