/*
 * Exposes the battery level as a lock-screen info item: it subscribes to BatteryMonitor while
 * listeners are attached, caches the level and notifies listeners only when the level changes.
 * Clicks go to the lock screen callback, and the item always reports itself as available and not
 * enabled.
 */
package com.ixdazo.app.booster.lockscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nxtools.app.cn3.booster.R;

/**
 * 锁屏电池信息项
 */
public class BatteryInfoItem extends InfoItem implements BatteryMonitor.BatteryListener {
	/**
	 * Integer.MIN_VALUE marks that no status has arrived yet; getValue turns it, and any level of
	 * zero or below, into 0.
	 */
	private int level = Integer.MIN_VALUE;

	public BatteryInfoItem(Context context) {
		super(context);
	}

	@Override
	public void addListener(ChangeListener l) {
		super.addListener(l);
		BatteryMonitor.getInstance(context).addListener(this);
	}

	@Override
	public void removeListener(ChangeListener l) {
		super.removeListener(l);
		BatteryMonitor.getInstance(context).removeListener(this);
	}

	@Override
	public void onClick() {
		LockScreenCallback callback = LockScreenManager.getInstance()
				.getCallback();
		if (callback != null) {
			callback.onClick();
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public int getValue() {
		return level > 0 ? level : 0;
	}

	@Override
	public void onBatteryStatusChanged(BatteryMonitor.BatteryStatus status) {
		if (status == null) {
			return;
		}
		// Repeated levels are dropped, so a sequence 57, 57, 58 gives two notifications, one for
		// 57 and one for 58.
		if (level != status.level) {
			level = status.level;
			notifyListeners();
		}
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(
				R.string.dg_lockscreen_lock_battery_title);
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public Drawable getIconOn() {
		return null;
	}
}
