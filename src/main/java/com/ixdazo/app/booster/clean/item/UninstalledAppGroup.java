/*
 * Builds the group of folders that uninstalled apps left behind, from the scan's UNINSTALLED_APP
 * list. loadItems wraps each ScanItem in a TrashFileItem that shows file.label and a fixed icon.
 * recalcState and a sort then run once, after all children are added. The group's own icon and
 * name come from resources through the inherited context.
 */
package com.ixdazo.app.booster.clean.item;

import android.graphics.drawable.Drawable;

import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.nxtools.app.cn3.booster.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The folders that uninstalled apps left behind, each shown under the app's name.
 */
public class UninstalledAppGroup extends TrashGroup {

    public UninstalledAppGroup() {
        super(null);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_cache);
    }

    @Override
    public String getName() {
        return context.getResources().getString(R.string.uninstalled_trash_item);
    }

    @Override
    public void loadItems(Map<ScanResult, List<ScanItem>> trashItems) {
        // A missing or empty list leaves the group with no children and skips both the
        // recalculation and the sort.
        final List<ScanItem> leftovers = trashItems.get(ScanResult.UNINSTALLED_APP);

        if (leftovers != null && !leftovers.isEmpty()) {
            for (ScanItem item : leftovers) {
                // The anonymous subclass shows file.label as the child's name, with one shared
                // drawable as every child's icon.
                addChild(new TrashFileItem(item, this) {
                    @Override
                    public String getName() {
                        return file.label;
                    }

                    @Override
                    public Drawable getIcon() {
                        return context.getResources().getDrawable(R.drawable.icon_trash_threemenu);
                    }
                });
            }
            // recalcState runs only after every child is added, so the group's state covers the
            // whole list.
            recalcState();
            Collections.sort(children);
        }
    }
}
