/*
 * Measures per-app cache by splitting the installed-app list between two pooled workers that pull
 * indices from a shared counter. Each app with a positive cache size is stored as an APP_CACHE
 * item. The caller blocks on a latch until both workers finish, then reports the combined size
 * once.
 */
package com.ixdazo.app.booster.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.ixdazo.app.booster.util.CacheClearer;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class AppCacheScanner extends ProgressTask {

	public AppCacheScanner(Context context, CleanHandler handler) {
		super(context, handler);
	}

	@Override
	public void onProgress(int progress) {
		this.running = true;
		sumAppCaches(progress);
		this.running = false;
	}

	private long sumAppCaches(final int progress) {
		System.currentTimeMillis();
		if (stopped) {
			return 0;
		}

		final PackageManager manager = context.getPackageManager();
		List<ApplicationInfo> packages = null;
		try {
			packages = manager.getInstalledApplications(0);
		} catch (Exception e) {
		}

		// A failed or empty package query gives size 0. The full share is reported, and both
		// workers exit on their first index.
		final int size = (packages == null ? 0 : packages.size());
		if (size == 0) {
			handler.onProgress(progress, null);
		}

		// total is a one-element array so the anonymous workers can add to it. lock guards total
		// and store, while the AtomicInteger hands each index to exactly one worker.
		final long[] total = new long[1];
		final Object lock = new Object();
		final AtomicInteger counter = new AtomicInteger(0);
		CountDownLatch latch = new CountDownLatch(2);
		final List<ApplicationInfo> apps = packages;

		for (int i = 0; i < 2; i++) {
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					while (!stopped) {
						final int workerIndex = counter.getAndIncrement();
						if (workerIndex >= size) {
							break;
						}

						ApplicationInfo info = apps.get(workerIndex);
						// One fixed package name is skipped before any progress is reported for
						// it.
						if (TextUtils.equals("com.psafe.msuite", info.packageName)) {
							continue;
						}

						int appProgress = ProgressTask.allocateShare(progress, workerIndex, size);
						String label = info.loadLabel(manager).toString();
						handler.onProgress(appProgress, label);

						String pkgName = info.packageName;
						if (isSkippable(pkgName, info.uid)) {
							continue;
						}

						// The returned value is taken as the package's cache size, and zero or
						// negative means nothing is stored.
						final long cache = CacheClearer.clearPackage(context, pkgName, true);
						if (stopped) {
							break;
						}

						synchronized (lock) {
							if (cache < 0 || cache == 0) {
								continue;
							}

							ScanItem item = new ScanItem();
							item.type = ScanResult.APP_CACHE;
							item.packageName = info.packageName;
							item.label = label;
							item.path = info.sourceDir;
							item.size = cache;

							store.add(ScanResult.APP_CACHE, item);
							total[0] += cache;
						}
					}

					latch.countDown();
				}
			});
		}

		try {
			latch.await();
		} catch (InterruptedException e) {
		}

		// A scan stopped from outside returns without reporting. A completed scan sets stopped and
		// reports the total once.
		if (stopped) {
			return total[0];
		}

		stopped = true;

		handler.reportSize(ScanResult.APP_CACHE, total[0]);

		return total[0];
	}

	public static void clearCaches(Context context) {
		CacheClearer.clear(context);
	}
}
