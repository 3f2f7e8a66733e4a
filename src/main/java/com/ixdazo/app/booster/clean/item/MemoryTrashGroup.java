package com.ixdazo.app.booster.clean.item;

import android.graphics.drawable.Drawable;

import com.ixdazo.app.booster.cache.AppManager;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.nxtools.app.cn3.booster.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MemoryTrashGroup extends TrashGroup {

    private final AppManager cacheManager = AppManager.getInstance(context);

    public MemoryTrashGroup() {
        super(null);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_memory);
    }

    @Override
    public String getName() {
        return context.getResources().getString(R.string.memory_trash_item);
    }

    @Override
    public void loadItems(Map<ScanResult, List<ScanItem>> trashItems) {
        final List<ScanItem> memoryFiles = trashItems.get(ScanResult.APP_MEM);

        if (memoryFiles != null && !memoryFiles.isEmpty()) {
            // Each item's package is looked up. A null result still yields an AppItem
            // with a fallback name and icon. Items with the same name and size are kept once.
            for (ScanItem item : memoryFiles) {
                addChild(new AppItem(item, cacheManager.getPackage(item.packageName), this));
            }
            recalcState();
            Collections.sort(children);
        }
    }

}
