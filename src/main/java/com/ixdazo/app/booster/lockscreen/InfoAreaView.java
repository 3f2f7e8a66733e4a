/*
 * A horizontal LinearLayout that builds one vertical cell per available InfoItem and listens to
 * each item through InfoItem.ChangeListener. items and cells are parallel lists, so an item's
 * index finds its cell; show fills a cell's icon, value and title from the item. Only a battery
 * item is added, in the constructor; release detaches the view as a listener but leaves the cells
 * in place.
 */
package com.ixdazo.app.booster.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's row of info items (the battery level). Each available item gets a cell with
 * its icon, value and title; the cell follows the item's changes until release(). A tap runs the
 * item's own action and then the click callback.
 */
public class InfoAreaView extends LinearLayout implements InfoItem.ChangeListener {

    private final List<InfoItem> items = new ArrayList<>();
    private final List<View> cells = new ArrayList<>();
    private OnClickCallback onClickCallback;

    public InfoAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        BatteryInfoItem battery = new BatteryInfoItem(context);
        // Starts from the last known status; later ones come through the item's listener.
        battery.onBatteryStatusChanged(BatteryMonitor.getInstance(context).getStatus());
        addItem(battery);
    }

    private void addItem(final InfoItem item) {
        // Unavailable items get no cell and are not listened to, so onChanged ignores them.
        if (!item.isAvailable()) {
            return;
        }
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(getContext());
        TextView value = new TextView(getContext());
        value.setTextColor(Color.WHITE);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        TextView title = new TextView(getContext());
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The child order icon, value, title is what show reads back by index 0, 1 and 2;
        // reordering these calls breaks it.
        cell.addView(icon);
        cell.addView(value);
        cell.addView(title);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item acts first, then the callback set through setOnClickCallback, if any,
                // gets the tapped cell.
                item.onClick();
                if (onClickCallback != null) {
                    onClickCallback.onClick(v);
                }
            }
        });
        // Zero width with weight 1 makes all cells share the row equally.
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        items.add(item);
        cells.add(cell);
        show(item, cell);
        // Filled once before listening starts, so the cell shows values even if the item never
        // reports a change.
        item.addListener(this);
    }

    /**
     * An item with no maximum reports a percentage; one with a maximum shows "value/max".
     */
    private void show(InfoItem item, View cell) {
        LinearLayout layout = (LinearLayout) cell;
        ImageView icon = (ImageView) layout.getChildAt(0);
        TextView value = (TextView) layout.getChildAt(1);
        TextView title = (TextView) layout.getChildAt(2);
        // An enabled item shows getIconOn, any other getIcon; a null drawable hides the icon view
        // instead of leaving an empty gap.
        Drawable drawable = item.isEnabled() ? item.getIconOn() : item.getIcon();
        icon.setImageDrawable(drawable);
        icon.setVisibility(drawable == null ? GONE : VISIBLE);
        int max = item.getMaxValue();
        // Example: value 3 with max 5 shows "3/5"; value 45 with max 0 shows "45%".
        value.setText(max > 0 ? item.getValue() + "/" + max : item.getValue() + "%");
        String subtitle = item.getSubtitle();
        // A non-null subtitle replaces the title in the bottom line.
        title.setText(subtitle != null ? subtitle : item.getTitle());
    }

    @Override
    public void onChanged(InfoItem item) {
        // indexOf relies on items keeping the order the cells were added in.
        int index = items.indexOf(item);
        if (index >= 0) {
            show(item, cells.get(index));
        }
    }

    public void setOnClickCallback(OnClickCallback callback) {
        this.onClickCallback = callback;
    }

    /**
     * Shows every item's current values again.
     */
    public void refresh() {
        for (int i = 0; i < items.size(); i++) {
            show(items.get(i), cells.get(i));
        }
    }

    /**
     * Stops following the items; called when the lock screen goes away.
     */
    public void release() {
        for (InfoItem item : items) {
            item.removeListener(this);
        }
    }

    public interface OnClickCallback {
        void onClick(View v);
    }
}
