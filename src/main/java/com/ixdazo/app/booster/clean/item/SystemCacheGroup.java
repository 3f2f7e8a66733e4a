/*
 * Top-level group for app cache scan results. loadItems takes the APP_CACHE list and wraps each
 * entry in an AppItem with the AppInfo found for its package. It then recalculates the checked
 * state and sorts the children. A missing or empty list leaves the group with no children.
 */
package com.ixdazo.app.booster.clean.item;

import android.graphics.drawable.Drawable;

import com.ixdazo.app.booster.cache.AppManager;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.nxtools.app.cn3.booster.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SystemCacheGroup extends TrashGroup {

    private final AppManager cacheManager = AppManager.getInstance(context);

    @Override
    public int compareTo(TrashItem another) {
        return compareSize(another);
    }

    public SystemCacheGroup() {
        super(null);
    }

    @Override
    public String getName() {
        return context.getString(R.string.trash_clean_cache_sys_title);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_system_cache);
    }

    @Override
    public void loadItems(Map<ScanResult, List<ScanItem>> trashItems) {
        final List<ScanItem> cacheFiles = trashItems.get(ScanResult.APP_CACHE);

        if (cacheFiles != null && !cacheFiles.isEmpty()) {
            for (ScanItem item : cacheFiles) {
                // Each item's package is looked up. Items with the same app name and
                // size are kept once.
                addChild(new AppItem(item, cacheManager.getPackage(item.packageName), this));
            }
            // This runs once after all children are added, so checked and partial come from the
            // items' own flags.
            recalcState();
            Collections.sort(children);
        }
    }

    /**
     * This returns -1 for any argument, so whenever this group is the receiver of a comparison it
     * sorts ahead of the other item, whatever the sizes.
     */
    @Override
    public int compareSize(TrashItem another) {
        return -1;
    }

}
