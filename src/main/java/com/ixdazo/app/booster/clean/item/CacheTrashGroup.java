package com.ixdazo.app.booster.clean.item;

import android.graphics.drawable.Drawable;

import com.ixdazo.app.booster.cache.AppInfo;
import com.ixdazo.app.booster.cache.AppManager;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.DetailedTrashItem;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheTrashGroup extends TrashGroup {

    private final AppManager cacheManager = AppManager.getInstance(context);

    public CacheTrashGroup() {
        super(null);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_cache);
    }

    @Override
    public String getName() {
        return context.getResources().getString(R.string.cache_trash_item);
    }

    @Override
    public void loadItems(Map<ScanResult, List<ScanItem>> trashItems) {
        final List<ScanItem> cachedFiles = trashItems.get(ScanResult.APP_TRASH_FILE);
        if (cachedFiles != null && !cachedFiles.isEmpty()) {
            // Example: package names a, a, b give two package groups holding two files and one
            // file.
            final Map<String, ArrayList<ScanItem>> packages = new HashMap<String, ArrayList<ScanItem>>();
            // grouping files by package name
            for (ScanItem item : cachedFiles) {
                final String packageName = item.packageName;

                final ArrayList<ScanItem> packageFiles;
                if (!packages.containsKey(packageName)) {
                    packageFiles = new ArrayList<ScanItem>();
                    packages.put(packageName, packageFiles);
                } else {
                    packageFiles = packages.get(packageName);
                }

                packageFiles.add(item);
            }

            // HashMap order is arbitrary, so the sort below fixes the order by size. Two packages
            // with the same path and total size count as duplicates in addChild, and one is
            // dropped.
            for (final String packageName : packages.keySet()) {
                addChild(new PackageCacheGroup(packageName, this, cacheManager.getPackage(packageName), packages.get(packageName)));
            }

            recalcState();
            Collections.sort(children);
        }
    }

    /**
     * Builds its children in the constructor, so loadItems does nothing.
     */
    public static class PackageCacheGroup extends NestedTrashGroup {
        private final AppInfo appInfo;

        PackageCacheGroup(String packageName, TrashGroup parent, AppInfo appInfo, ArrayList<ScanItem> items) {
            super(parent);

            this.appInfo = appInfo;

            selectable = true;
            // recalcState below overwrites this unless items is empty, in which case the group
            // stays checked.
            checked = true;

            for (ScanItem fileItem : items) {
                // Every item must be a DetailedTrashItem, because getName casts to it. Files with
                // the same path and size collapse into one child.
                addChild(new TrashFileItem(fileItem, this) {
                    @Override
                    public String getName() {
                        return ((DetailedTrashItem) file).summary;
                    }

                    @Override
                    public Drawable getIcon() {
                        return context.getResources().getDrawable(R.drawable.icon_trash_threemenu);
                    }
                });
            }

            recalcState();
            Collections.sort(children);
        }

        @Override
        public String getName() {
            return appInfo == null ? "" : appInfo.getLabel();
        }

        @Override
        public Drawable getIcon() {
            return appInfo == null ? null : appInfo.getIcon();
        }

        @Override
        public String getPath() {
            return appInfo == null ? "" : appInfo.getPackageName();
        }

        @Override
        public void loadItems(Map<ScanResult, List<ScanItem>> trashItems) {
        }
    }
}
