/*
 * Estimates the memory held by running apps. collectRunningMemory maps the pids of killable
 * processes and started services to package names, asks MemoryUtils for every pid's memory in one
 * call and sums it per package. scanRunning then turns each package into an APP_MEM item in bytes,
 * skipping recently cleaned, unknown and skippable packages, and reports the total.
 */
package com.ixdazo.app.booster.scan;

import android.app.ActivityManager;
import android.content.Context;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.cache.AppInfo;
import com.ixdazo.app.booster.cache.AppManager;
import com.ixdazo.app.booster.clean.TrashPrefs;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.MemoryItem;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.MemoryUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RunningAppScanner extends ProgressTask {
	private final ActivityManager activityManager;

	public RunningAppScanner(final Context context, final CleanHandler handler) {
		super(context, handler);
		this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void onProgress(final int progress) {
		this.running = true;
		scanRunning(progress);
		this.running = false;
	}

	private void scanRunning(final int progress) {
		if (stopped) {
			return;
		}

		Map<?, Long> memoryByPackage = collectRunningMemory();
		if (stopped) {
			return;
		}

		long total = 0;

		// Check if the processes being analyzed right after a cleaning
		List<String> cleanedLast = null;
		// If a clean happened within the last 1000 * 60 * 5 = 300000 ms, the packages it cleaned
		// are skipped.
		final long lastCleanTime = TrashPrefs.getLastCleanTime(context);
		if (System.currentTimeMillis() - lastCleanTime < 1000 * 60 * 5) {
			cleanedLast = TrashPrefs.getLastCleanedPackages(context);
		}

		final int size = memoryByPackage.size();
		int counter = 0;
		Set<?> packageNames = memoryByPackage.keySet();

		for (Object key : packageNames) {
			if (stopped) {
				return; // Cancelled
			}

			final String packageName = (String) key;
			// Shares follow map iteration order. Skipped packages still report their share, so
			// each package reached advances progress.
			final int appProgress = ProgressTask.allocateShare(progress, counter, size);
			counter += 1;

			if (cleanedLast != null && cleanedLast.contains(packageName)) {
				handler.onProgress(appProgress, null);
				continue;
			}

			final AppInfo info = AppManager.getInstance(context).getPackage(packageName);
			if (info == null) {
				handler.onProgress(appProgress, null);
				continue;
			}

			if (isSkippable(packageName, info.getUid())) {
				handler.onProgress(appProgress, null);
				continue;
			}

			final String packageLabel = info.getLabel();
			handler.onProgress(appProgress, packageLabel);

			MemoryItem item = new MemoryItem(context);
			item.type = ScanResult.APP_MEM;
			item.packageName = packageName;
			item.label = packageLabel;
			// memory sizes are in KB
			item.size = memoryByPackage.get(key).longValue() * 1024L;
			total += item.size;

			if (!stopped) {
				store.add(ScanResult.APP_MEM, item);
			}
		}

		// Reached only when the loop runs to the end, so a stop returns with no report.
		handler.reportSize(ScanResult.APP_MEM, total);
	}

	/**
	 * Returns each package name with its summed memory. A service entry replaces a process entry
	 * with the same pid, and a package with several pids gets their sum.
	 */
	private Map<String, Long> collectRunningMemory() {
		final Map<String, Long> resultMap = new HashMap<String, Long>();
		final Map<Integer, String> pidMap = new HashMap<Integer, String>();

		final List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
		if (processList != null) {
			for (ActivityManager.RunningAppProcessInfo proc : processList) {
				final String processName = AppTaskUtils.getProcessPackage(proc);
				if (!AppTaskUtils.isKillable(processName, proc.uid)) {
					continue;
				}
				pidMap.put(proc.pid, processName);
			}
		}

		final List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
		if (serviceList != null) {
			for (ActivityManager.RunningServiceInfo runningService : serviceList) {
				// Only services that were started and are not restarting count, and at most 100
				// services are requested.
				if (runningService.started && runningService.restarting <= 0) {
					final String packageName = runningService.service.getPackageName();
					if (!AppTaskUtils.isKillable(packageName, runningService.uid)) {
						continue;
					}
					pidMap.put(runningService.pid, packageName);
				}
			}
		}

		final Set<Integer> pids = pidMap.keySet();
		if (pids.isEmpty()) {
			return resultMap;
		}

		int i = 0;
		// Copying the key set into pIds fixes an order, so memSizes[i] can be matched back to
		// pIds[i].
		final int[] pIds = new int[pids.size()];
		Iterator<Integer> iterator = pids.iterator();
		while (iterator.hasNext()) {
			pIds[i++] = iterator.next();
		}

		final int[] memSizes = MemoryUtils.getProcessPss(BoostApplication.getInstance(), pIds);
		for (i = 0; i < memSizes.length; i++) {
			final long size = memSizes[i];
			final String packageName = pidMap.get(pIds[i]);
			if (resultMap.containsKey(packageName)) {
				resultMap.put(packageName, resultMap.get(packageName) + size);
			} else {
				resultMap.put(packageName, size);
			}
		}

		return resultMap;
	}
}
