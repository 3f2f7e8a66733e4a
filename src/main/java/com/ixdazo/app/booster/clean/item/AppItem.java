/*
 * Presents a scanned trash entry as an app, taking icon, name and path from an optional AppInfo
 * instead of the scanned file. If the AppInfo is null or gives no icon or label, the default app
 * icon or the unknown-value string is returned instead.
 */
package com.ixdazo.app.booster.clean.item;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.cache.AppInfo;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.nxtools.app.cn3.booster.R;

class AppItem extends TrashFileItem {

    private final AppInfo appInfo;

    AppItem(ScanItem trashItem, AppInfo appInfo, TrashGroup group) {
        super(trashItem, group);

        this.appInfo = appInfo;
    }

    @Override
    public Drawable getIcon() {
        Drawable icon = appInfo == null ? null : appInfo.getIcon();

        if (icon == null) {
            icon = BoostApplication.getInstance().getResources().getDrawable(R.drawable.default_app_icon);
        }

        return icon;
    }

    /**
     * The app label replaces the scanned path as the name.
     */
    @Override
    public String getName() {
        String appName = appInfo == null ? null : appInfo.getLabel();

        if (TextUtils.isEmpty(appName)) {
            appName = BoostApplication.getInstance().getResources().getString(R.string.battery_info_value_unknown);
        }

        return appName;
    }

    @Override
    public String getPath() {
        // The package name serves as the path, so addChild treats two items of one package with
        // equal size as duplicates; a null AppInfo gives an empty path.
        if (appInfo != null) {
            return appInfo.getPackageName();
        }

        return "";
    }

}
