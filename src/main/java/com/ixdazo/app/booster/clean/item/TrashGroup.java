/*
 * Base node for a tree of scanned trash. A group holds child items, a running total of their
 * sizes, and a checked or partial state derived from the children. Subclasses add children in
 * loadItems through addChild, then call recalcState and sort. Selection moves down through
 * setSelected and back up through updateState, which recomputes each ancestor in turn.
 * getSelectedFiles walks the tree and collects the ScanItems of checked files.
 */
package com.ixdazo.app.booster.clean.item;

import android.content.Context;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class TrashGroup implements TrashItem {
    /**
     * getChildren hands out this list directly, but totalSize only counts additions made through
     * addChild.
     */
    protected List<TrashItem> children = new ArrayList<TrashItem>();
    protected long totalSize = 0;
    boolean checked;
    boolean selectable = true;
    boolean partial = false;
    boolean expanded = false;

    protected final Context context = BoostApplication.getInstance();

    @Override
    public int compareTo(TrashItem another) {
        return compareSize(another);
    }

    protected final TrashGroup parent;

    /**
     * Loads this group's children from the scan results.
     */
    public abstract void loadItems(Map<ScanResult, List<ScanItem>> trashItems);

    TrashGroup(TrashGroup parent) {
        this.parent = parent;
    }

    public boolean hasSize() {
        return totalSize > 0;
    }

    public final List<TrashItem> getChildren() {
        return children;
    }

    protected void addChild(TrashItem item) {
        synchronized (children) {
            //avoid adding the same file more than once
            for (TrashItem trashItem : children) {
                // A child with the same path and size counts as already present. The new item is
                // dropped and totalSize is left unchanged.
                if (trashItem.getPath().equals(item.getPath())
                        && trashItem.getSize() == item.getSize()) {
                    return;
                }
            }

            children.add(item);
            totalSize += item.getSize();
        }
    }

    @Override
    public long getSelectedSize() {
        // A fully checked group reports its whole total, and a partial one sums its children. For
        // example, children of 10 (checked) and 5 (unchecked) give 10.
        if (isChecked())
            return totalSize;
        if (isPartial()) {
            long size = 0;

            for (TrashItem item : children) {
                size += item.getSelectedSize();
            }

            return size;
        }

        return 0;
    }

    /**
     * Larger totals sort first. Any argument that is not a group gets -1, so the receiving group
     * sorts ahead of it.
     */
    public int compareSize(TrashItem another) {
        if (another instanceof TrashGroup) {
            final TrashGroup anotherGroup = (TrashGroup) another;
            if (totalSize < anotherGroup.totalSize) {
                return 1;
            } else if (totalSize > anotherGroup.totalSize) {
                return -1;
            }
            return 0;
        }
        return -1;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isPartial() {
        return partial;
    }

    @Override
    public void setSelected(boolean checked, boolean fromChild) {
        this.checked = checked;
        this.partial = false;

        // Children get fromChild false, so a nested child group skips its own upward call. File
        // children still call updateState on their group, and that call climbs to the root.
        for (TrashItem child : children) {
            child.setSelected(checked, false);
        }

        if (parent != null && fromChild)
            parent.updateState();
    }

    public void updateState() {
        recalcState();
        if (parent != null)
            parent.updateState();
    }

    // checked when every child is fully checked, partial when only some children are selected
    protected void recalcState() {
        boolean partial = false;
        boolean allChecked = true;

        // The loop stops early once one child is selected and one is not fully checked, because
        // both flags are then settled. With no children allChecked stays true, so an empty group
        // ends up checked and not partial.
        for (TrashItem child : children) {
            if (child.isChecked() || child.isPartial()) {
                partial = true;
            }
            if(child.isChecked() && !child.isPartial()) {
                continue;
            }

            allChecked = false;
            if(partial) {
                break;
            }
        }

        checked = allChecked;
        this.partial = partial && !checked;
    }

    @Override
    public long getSize() {
        return totalSize;
    }

    @Override
    public String getPath() {
        return parent.getPath();
    }

    /**
     * Descends only into groups that are checked or partial, and takes the ScanItem of each
     * checked file item. Children of any other type are skipped.
     */
    public ArrayList<ScanItem> getSelectedFiles() {
        final ArrayList<ScanItem> result = new ArrayList<ScanItem>();
        for (final TrashItem item : children) {
            if (item instanceof TrashGroup) {
                final TrashGroup group = (TrashGroup) item;
                if (group.isChecked() || group.isPartial())
                    result.addAll(group.getSelectedFiles());
            } else if (item instanceof TrashFileItem) {
                final TrashFileItem fileItem = (TrashFileItem) item;
                if (fileItem.isChecked())
                    result.add(fileItem.file);
            }
        }

        return result;
    }

    /**
     * True for the group that holds the list's ad instead of junk.
     */
    public boolean isAdGroup() {
        return false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
