/*
 * Leaf node of the trash tree that wraps one ScanItem. Its checked flag is stored on that
 * ScanItem, and its size, path and name are read from it.
 */
package com.ixdazo.app.booster.clean.item;

import android.graphics.drawable.Drawable;

import com.ixdazo.app.booster.clean.model.item.ScanItem;

public class TrashFileItem implements TrashItem {
    public final ScanItem file;

    @Override
    public int compareTo(TrashItem another) {
        return compareSize(another);
    }

    final TrashGroup group;

    TrashFileItem(ScanItem file, TrashGroup group) {
        this.file = file;
        this.group = group;
    }

    /**
     * Larger files sort first: sizes 10 and 4 give -1 from the 10-byte item. Against any item that
     * is not a file it returns 1, which places this item after the other one.
     */
    public int compareSize(TrashItem another) {
        if (another instanceof TrashFileItem) {
            final TrashFileItem anotherFile = (TrashFileItem) another;
            if (getSize() > anotherFile.getSize()) {
                return -1;
            } else if (getSize() < anotherFile.getSize()) {
                return 1;
            }
            return 0;
        }

        return 1;
    }

    @Override
    public boolean isChecked() {
        return this.file.checked;
    }

    public boolean isPartial() {
        return false;
    }

    /**
     * fromChild is ignored. Each call has the owning group recompute its state up to the root, so
     * a group selecting N files triggers N upward recalculations.
     */
    @Override
    public void setSelected(boolean checked, boolean fromChild) {
        this.file.checked = checked;
        group.updateState();
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getPath() {
        return file.path;
    }

    @Override
    public long getSize() {
        return file.size;
    }

    @Override
    public long getSelectedSize() {
        return isChecked() ? getSize() : 0;
    }

    @Override
    public String getName() {
        return file.path;
    }
}
