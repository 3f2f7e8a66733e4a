/*
 * Holds no state of its own: the selection is written to and read from the items, and a subclass
 * supplies the tap handling and onSelectionChanged.
 */
package com.nordavik.album;

import java.util.List;

/**
 * The selection of the album's pictures, kept in each item's selected flag. The host (set as
 * AlbumHelper.adapter) handles the taps and redraws after a date's header changes its pictures.
 */
abstract class SelectionAdapter<T extends AlbumItem> implements ItemListener<T> {

    /**
     * Checks or unchecks all the items (a date's header), then tells the host.
     */
    public void setChecked(List<T> items, Boolean check) {
        for (T item : items) {
            item.setSelected(check);
        }
        // Called once after all the items have changed, so the host redraws once rather than once
        // per item.
        onSelectionChanged();
    }

    /**
     * True when there are items and all are selected.
     */
    public Boolean getCheckState(List<T> items) {
        // An empty day gives false, so its box is not shown checked.
        if (items.isEmpty()) {
            return false;
        }
        for (T item : items) {
            if (!item.selected) {
                return false;
            }
        }
        return true;
    }

    protected abstract void onSelectionChanged();
}
