/*
 * Finds leftover data on the scan roots in two passes after a shared matching step. Matching
 * hashes the top-level folder names of every root and the installed package names and asks
 * EntryMatcher for matches. One pass walks matched uninstalled-app folders and matched cache
 * files. The other sizes folders named by file rules and may run on its own thread. Both passes
 * add to totalTrash under lock and set a done flag, and notifyIfDone reports APP_TRASH_FILE once
 * both flags are set.
 */
package com.ixdazo.app.booster.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.ixdazo.app.booster.config.AppConfig;
import com.ixdazo.app.booster.cache.AppInfo;
import com.ixdazo.app.booster.cache.AppManager;
import com.ixdazo.app.booster.common.packages.PackageCache;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.DetailedTrashItem;
import com.ixdazo.app.booster.clean.model.item.FileTrashUtils;
import com.ixdazo.app.booster.clean.model.item.ScanGroup;
import com.ixdazo.app.booster.clean.util.FileSizeUtils;
import com.ixdazo.app.booster.trash.data.CacheFile;
import com.ixdazo.app.booster.trash.data.EntryMatcher;
import com.ixdazo.app.booster.trash.data.MatchResult;
import com.ixdazo.app.booster.trash.data.PathHasher;
import com.ixdazo.app.booster.trash.data.TrashApp;
import com.ixdazo.app.booster.trash.data.TrashCategory;
import com.ixdazo.app.booster.trash.data.TrashEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LeftoverScanner extends AbstractCleanTask {

	/**
	 * Maps each folder-name hash back to the plain folder name.
	 */
	private HashMap<String, String> dirNameMap;

	/**
	 * Maps the hash of a lower-cased package name to the package name as installed. Titles of
	 * matched entries are resolved through it.
	 */
	private Map<String, String> packagesByHash;

	/**
	 * File rules for installed packages, read by sizeForPackage, possibly from the size thread.
	 */
	private List<TrashEntry> fileRules;

	private MatchResult matchResult;

	private AppManager appInfoLoader;

	private List<TrashCategory> excludedPaths;

	/**
	 * Each pass sets its flag to true, and neither flag is reset after construction.
	 */
	private boolean filesDone;

	private boolean sizeDone;

	private long totalTrash;

	/**
	 * Guards totalTrash and the final report, which the two passes may reach from different
	 * threads.
	 */
	private Object lock;

	private String[] scanRoots;

	public LeftoverScanner(Context context, CleanHandler handler) {
		super(context, handler);
		appInfoLoader = AppManager.getInstance(context);
		filesDone = false;
		sizeDone = false;
		lock = new Object();
		totalTrash = 0;
		scanRoots = handler.getPaths();
	}

	@Override
	public void onProgress(int progress) {
		running = true;

		// process
		scanAll(progress);

		// In asynchronous mode the size pass may still be running here, so running stays true and
		// notifyIfDone clears it later.
		if (filesDone && sizeDone) {
			running = false;
		}
	}

	private void scanAll(final int progress) {
		if (stopped) {
			return;
		}

		// match data
		matchResult = matchInstalledPackages();

		// process match progress
		final int matchProgress = progress / 8;
		// The progress budget is split into an eighth for matching, a quarter for sizing and the
		// rest for leftovers. For 80 that gives 10, 20 and 50, and integer division puts any
		// remainder in the last part.
		handler.onProgress(matchProgress, null);

		if (stopped) {
			return;
		}

		// process size progress
		final int sizeProgress = progress / 4;

		// do asynchronously or synchronously according to selected mode
		// if operation mode is 1, do it synchronously
		if (AppConfig.executionMode == 1) {
			// In synchronous mode sizing finishes before the leftover pass starts.
			sizeTrackedFiles(sizeProgress);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					sizeTrackedFiles(sizeProgress);
				}
			}).start();
		}

		// left progress
		final int leftProgress = progress - matchProgress - sizeProgress;

		// scan leftovers
		scanLeftovers(leftProgress);
	}

	/**
	 * Walks every root against every matched uninstalled-app folder, then every matched cache
	 * file, giving each root/entry pair one progress share. With no match result it reports the
	 * whole share and a zero UNINSTALLED_APP size, but still marks the pass done.
	 */
	private void scanLeftovers(final int progress) {
		if (matchResult == null) {
			handler.onProgress(progress, null);
			handler.reportSize(ScanResult.UNINSTALLED_APP, 0);
			filesDone = true; // mark status;
			notifyIfDone();
			return;
		}

		List<TrashApp> apps = matchResult.items;
		List<CacheFile> resources = matchResult.files;
		// Example: 2 roots, 3 apps and 5 files give 16 shares. App pairs take indices 0 to 5 and
		// file pairs take 6 to 15.
		int shareCount = scanRoots.length * ((apps != null ? apps.size() : 0) + (resources != null ? resources.size() : 0));

		if (shareCount == 0) {
			handler.onProgress(progress, null);
		}

		int shareLocation = 0;
		long uninstalledSize = 0;
		if (apps != null) {
			for (String path : scanRoots) {
				for (TrashApp app : apps) {
					File targetFile = new File(path, app.name);
					int appProgress = allocateShare(progress, shareLocation, shareCount);
					shareLocation++;

					// Missing folders and excluded prefixes still use up their share.
					if (!targetFile.exists() || isExcluded(app.name)) {
						handler.onProgress(appProgress, null);
						continue;
					}

					handler.onProgress(appProgress, app.path);

					// Uninstalled-app leftovers are stored without any installed-app lookup.
					DetailedTrashItem item = buildUninstalledItem(app, targetFile);
					if (!stopped) {
						store.add(ScanResult.UNINSTALLED_APP, item);
						uninstalledSize += item.size;
					}
				}
			}
		}

		long totalJunk = 0;
		if (resources != null) {
			for (String path : scanRoots) {
				for (CacheFile item : resources) {
					File file = new File(path, item.path);
					int packageProgress = allocateShare(progress, shareLocation, shareCount);
					shareLocation++;

					if (!file.exists() || isExcluded(item.path)) {
						handler.onProgress(packageProgress, null);
						continue;
					}

					// packagesByHash maps a hashed lower-case package name back to the real one.
					// Without app info, buildAppTrashItem returns null and the file is not stored.
					AppInfo packageInfo = appInfoLoader.getPackage(packagesByHash.get(item.title));
					handler.onProgress(packageProgress, (packageInfo != null) ? packageInfo.getLabel() : null);

					DetailedTrashItem resourceItem = buildAppTrashItem(item, file, packageInfo);
					if (!stopped && resourceItem != null) {
						store.add(ScanResult.APP_TRASH_FILE, resourceItem);
						totalJunk += resourceItem.size;
					}
				}
			}
		}

		// The uninstalled size is reported here directly, while cache-file size joins totalTrash
		// for the combined report.
		handler.reportSize(ScanResult.UNINSTALLED_APP, uninstalledSize);

		synchronized (lock) {
			totalTrash += totalJunk;
		}

		// mark status;
		filesDone = true;
		notifyIfDone();
	}

	/**
	 * Sizes rule-matched folders on every root and adds the sum to totalTrash. On an early stop it
	 * still marks itself done so notifyIfDone can fire.
	 */
	private long sizeTrackedFiles(final int progress) {
		if (stopped) {
			sizeDone = true;
			notifyIfDone();
			return 0;
		}

		SystemClock.uptimeMillis();

		long totalSize = 0;
		for (String path : scanRoots) {
			totalSize += sizeForPackage(path);
		}

		synchronized (lock) {
			totalTrash += totalSize;
		}

		handler.onProgress(progress, null);

		sizeDone = true;
		notifyIfDone();

		return totalSize;
	}

	// Calculate the size of a package trash
	private long sizeForPackage(String root) {
		// Several rules can name the same folder, so groups are keyed by File and collected for
		// that folder in one pass.
		HashMap<File, List<ScanGroup>> sizeFileMap = new HashMap<File, List<ScanGroup>>();

		// Group the entries by the existing folder they point to
		if (fileRules != null) {
			for (TrashEntry entry : fileRules) {
				if (stopped) {
					return 0;
				}

				// The rule's md5 field serves as the folder name under the root.
				File packageFile = new File(root, entry.md5);
				if (packageFile.exists()) {
					List<ScanGroup> groups = sizeFileMap.get(packageFile);
					if (groups == null) {
						groups = new ArrayList<ScanGroup>();
						groups.add(new ScanGroup(entry));
						sizeFileMap.put(packageFile, groups);
					} else {
						groups.add(new ScanGroup(entry));
					}
				}
			}
		}

		long total = 0;
		Set<Map.Entry<File, List<ScanGroup>>> entrySet = sizeFileMap.entrySet();

		// Loop collect files for each ScanGroup
		for (Map.Entry<File, List<ScanGroup>> entry : entrySet) {
			if (stopped) {
				return total;
			}

			File pkgFile = entry.getKey();
			List<ScanGroup> groupList = entry.getValue();

			// collectGroups fills every group of this folder in one walk. Each group's extra paths
			// are then added separately.
			FileTrashUtils.collectGroups(pkgFile, groupList, 0);

			// Add the extra paths of each group
			for (ScanGroup group : groupList) {
				if (stopped) {
					return total;
				}

				for (String path : group.paths) {
					FileTrashUtils.addToGroup(new File(path), group);
				}

				if (group.size != 0 && group.count != 0) {
					// Add an item for each entry
					total += buildTrashItem(pkgFile, group);
				}
			}
		}

		return total;
	}

	/**
	 * Builds and stores one directory item for a group and returns its size. A package missing
	 * from PackageCache leaves the label empty. The item is visible and enabled only when the rule
	 * count is 1, and is preselected.
	 */
	private long buildTrashItem(File pkgFile, ScanGroup group) {
		final String packageName = packagesByHash.get(group.entry.title);
		com.ixdazo.app.booster.common.packages.AppInfo info = null;

		try {
			info = PackageCache.getPackageOrThrow(packageName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		String appLabel = info == null ? "" : info.getLabel();
		DetailedTrashItem item = new DetailedTrashItem();
		item.label = appLabel;
		item.type = ScanResult.APP_TRASH_FILE;
		item.path = pkgFile.getAbsolutePath();
		item.packageName = packageName;
		item.rowId = group.entry.rowId;
		item.count = group.entry.count;
		item.enabled = item.visible = (item.count == 1);
		item.summary = group.entry.hash;
		item.flags = group.entry.kind;
		item.tag = group.entry.path;
		item.directory = true;
		item.size = group.size;
		item.fileCount = (int) group.count;
		item.selected = true;
		item.paths = group.paths;

		if (!stopped) {
			store.add(ScanResult.APP_TRASH_FILE, item);
		}

		return item.size;
	}

	/**
	 * Reports the combined total only when both passes are done and running is still true. It then
	 * clears running, so the later of the two callers does not report again.
	 */
	private void notifyIfDone() {
		synchronized (lock) {
			if (running && filesDone && sizeDone) {
				handler.reportSize(ScanResult.APP_TRASH_FILE, totalTrash);
				running = false;
			}
		}
	}

	/**
	 * Prefix match of the relative entry path against each excluded category path. Nothing is
	 * excluded before the list is loaded, or for a null path.
	 */
	private boolean isExcluded(String path) {
		if (excludedPaths == null || path == null) {
			return false;
		}

		for (TrashCategory excluded : excludedPaths) {
			if (path.startsWith(excluded.path)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null when no root lists any folder, so scanLeftovers falls back to its empty report.
	 * A failing package query is treated as no installed apps.
	 */
	private MatchResult matchInstalledPackages() {
		List<String> packageList = new ArrayList<String>();

		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> installedPackages;
		try {
			installedPackages = pm.getInstalledApplications(0);
		} catch (Exception e) {
			installedPackages = Collections.emptyList();
		}

		for (ApplicationInfo info : installedPackages) {
			packageList.add(info.packageName);
		}

		List<String> dirNames = new ArrayList<String>();
		for (String path : scanRoots) {
			File file = new File(path);
			String[] files = file.list();
			if (files != null) {
				for (String name : files) {
					// Folder names are deduplicated across roots with a linear contains check.
					if ((new File(file, name)).isDirectory() && !dirNames.contains(name)) {
						dirNames.add(name);
					}
				}
			}
		}

		if (dirNames.isEmpty()) {
			return null;
		}

		int i;
		int size;
		dirNameMap = new HashMap<String, String>(dirNames.size());
		for (i = 0, size = dirNames.size(); i < size; i++) {
			final String dirName = dirNames.get(i);
			// Overwrites in place, so dirNames holds hashes from here on.
			dirNames.set(i, PathHasher.hash(dirName));
			dirNameMap.put(dirNames.get(i), dirName);
		}

		packagesByHash = new HashMap<String, String>(packageList.size());
		for (i = 0, size = packageList.size(); i < size; i++) {
			final String pkg = packageList.get(i);
			// Package names are lower-cased before hashing, and the map keeps the original case
			// for later lookups.
			packageList.set(i, PathHasher.hash(pkg.toLowerCase()));
			packagesByHash.put(packageList.get(i), pkg);
		}

		final EntryMatcher matcher = EntryMatcher.getInstance();

		// Both lists now hold hashes, so matching compares hashed folder names with hashed package
		// names.
		MatchResult result = matcher.match(dirNames, packageList, 1);
		fileRules = matcher.loadFileRules(packageList, 1);

		if (excludedPaths == null) {
			// Load the excluded paths only once
			excludedPaths = matcher.getExcludedPaths();
		}

		return result;
	}

	/**
	 * Item for the leftover folder of an uninstalled app. Size and file count come from
	 * FileSizeUtils.computeSize as [count, bytes].
	 */
	private DetailedTrashItem buildUninstalledItem(TrashApp app, File file) {
		DetailedTrashItem item = new DetailedTrashItem();
		item.packageName = app.packages;
		item.type = ScanResult.UNINSTALLED_APP;
		item.path = file.getAbsolutePath();
		item.count = app.flags;
		item.enabled = item.visible = (item.count == 1);
		item.md5 = "";
		item.summary = app.label;
		item.directory = file.isDirectory();
		item.label = app.path;

		long[] size = FileSizeUtils.computeSize(file, 20);
		item.fileCount = (int) size[0];
		item.size = size[1];
		return item;
	}

	/**
	 * Returns null without app info, so cache files of packages unknown to AppManager are never
	 * stored.
	 */
	private DetailedTrashItem buildAppTrashItem(CacheFile resource, File file, AppInfo packageInfo) {
		if (packageInfo == null) {
			return null;
		}

		DetailedTrashItem item = new DetailedTrashItem();
		item.label = (packageInfo == null) ? "" : packageInfo.getLabel();
		item.type = ScanResult.APP_TRASH_FILE;
		item.path = file.getAbsolutePath();
		item.packageName = packagesByHash.get(resource.title);
		item.count = resource.count;
		item.enabled = item.visible = (item.count == 1);
		item.md5 = resource.md5;
		item.summary = resource.summary;
		item.flags = resource.flags;
		item.tag = resource.tag;
		item.directory = file.isDirectory();

		long[] size = FileSizeUtils.computeSize(file, 20);
		item.fileCount = (int) size[0];
		item.size = size[1];

		return item;
	}
}
