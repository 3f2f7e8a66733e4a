/*
 * Top-level group for APK file scan results. loadItems wraps each APK_FILE entry in an ApkItem,
 * then recalculates the selection state and sorts by size. The constructor marks the group as not
 * selectable. Each ApkItem needs its ScanItem to be an ApkFile and takes its name and path from
 * it.
 */
package com.ixdazo.app.booster.clean.item;

import android.graphics.drawable.Drawable;

import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ApkFile;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.nxtools.app.cn3.booster.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UselessApkGroup extends TrashGroup {

    public UselessApkGroup() {
        super(null);
        selectable = false;
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_useless_apks);
    }

    @Override
    public String getName() {
        return context.getResources().getString(R.string.useless_apk_trash_item);
    }

    @Override
    public void loadItems(Map<ScanResult, List<ScanItem>> trashItems) {
        final List<ScanItem> uselessApks = trashItems.get(ScanResult.APK_FILE);

        if (uselessApks != null && !uselessApks.isEmpty()) {
            for (ScanItem item : uselessApks) {
                addChild(new ApkItem(item));
            }
            recalcState();
            Collections.sort(children);
        }
    }

    public class ApkItem extends TrashFileItem {
        private final String dateText;
        public ApkFile apkFile;

        ApkItem(ScanItem item) {
            super(item, UselessApkGroup.this);
            // Any ScanItem that is not an ApkFile raises IllegalArgumentException, so one such
            // entry aborts the whole loadItems loop.
            if (!(file instanceof ApkFile)) {
                throw new IllegalArgumentException("Not ApkFileItem found in TrashApkGroup");
            }
            apkFile = (ApkFile) item;
            // Formats the lastModified milliseconds as year-month-day in the default time zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateText = sdf.format(new Date(apkFile.lastModified));
        }

        @Override
        public Drawable getIcon() {
            return context.getResources().getDrawable(R.drawable.transhcleaning_apktrash);
        }

        @Override
        public String getName() {
            // When hasFlag(1) holds, the broken-APK string replaces the label.
            return apkFile.hasFlag(1) ? context.getResources().getString(R.string.trash_clean_broken_apk) : apkFile.label;
        }

        @Override
        public String getPath() {
            return apkFile.path;
        }
    }
}
