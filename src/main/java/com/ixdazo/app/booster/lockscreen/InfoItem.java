/*
 * Base for lock-screen info items: subclasses supply the title, icons, value and click behaviour,
 * and call notifyListeners when their data changes. Listeners are kept in a synchronized list
 * without duplicates, and every dispatch runs on the main thread, either directly or through a
 * main-looper Handler created on first use.
 */
package com.ixdazo.app.booster.lockscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class InfoItem {
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private Handler mainHandler;
	protected Context context;
	protected boolean enabled = false;

	public InfoItem(Context context) {
		this.context = context;
	}

	public void addListener(ChangeListener l) {
		synchronized (listeners) {
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	public void removeListener(ChangeListener l) {
		synchronized (listeners) {
			if (listeners.contains(l)) {
				listeners.remove(l);
			}
		}
	}

	/**
	 * When called from the main thread, listeners run before this returns; from any other thread
	 * they run later, once the posted Runnable reaches the main queue.
	 */
	public void notifyListeners() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatchListeners();
		} else {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
			mainHandler.post(new Runnable() {
				public void run() {
					dispatchListeners();
				}
			});
		}
	}

	private void dispatchListeners() {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				ChangeListener l = listeners.get(i);
				l.onChanged(InfoItem.this);
			}
		}
	}

	public abstract boolean isAvailable();

	public boolean isEnabled() {
		return enabled;
	}

	public abstract String getTitle();

	public abstract Drawable getIcon();

	public abstract Drawable getIconOn();

	public abstract int getValue();

	public String getSubtitle() {
		return null;
	}

	/**
	 * -1 means there is no maximum unless a subclass overrides it.
	 */
	public int getMaxValue() {
		return -1;
	}

	public abstract void onClick();

	public interface ChangeListener {
		public void onChanged(InfoItem item);
	}
}
