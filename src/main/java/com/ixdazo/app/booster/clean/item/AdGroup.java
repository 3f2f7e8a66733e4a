package com.ixdazo.app.booster.clean.item;

import android.graphics.drawable.Drawable;

import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;

import java.util.List;
import java.util.Map;

/**
 * The first row of the junk list: it holds the carousel ad and no junk.
 */
public class AdGroup extends TrashGroup {

    public AdGroup() {
        super(null);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void loadItems(Map<ScanResult, List<ScanItem>> trashItems) {
    }

    @Override
    public boolean isAdGroup() {
        return true;
    }
}
