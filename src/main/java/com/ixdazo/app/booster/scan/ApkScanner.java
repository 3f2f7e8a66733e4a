/*
 * Finds APK files through the media store instead of walking directories, reports progress per
 * file, drops paths under ignored folders of any scan root, and stores the rest as APK_FILE items.
 * Their sizes accumulate in the inherited totalSize, which the base class reports after scanPaths
 * returns.
 */
package com.ixdazo.app.booster.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.clean.apk.FileEntry;
import com.ixdazo.app.booster.clean.apk.FileEntryCache;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;

import java.io.File;

public class ApkScanner extends SdCardScanner {
	/**
	 * Folder names joined to each scan root. An APK whose absolute path starts with one of these
	 * joined paths is skipped.
	 */
	private static final String[] IGNORED_DIRS = {".android_secure", "OpenRecovery",
			"TitaniumBackup", "TitaniumBackup", "AndroidOptimizer/systembackup/"};

	public ApkScanner(Context context, CleanHandler handler) {
		super(context, handler);
	}

	@Override
	protected void scanPaths(int progress) {
		queryApkFiles(progress);
	}

	@Override
	protected ScanResult getScanType() {
		return ScanResult.APK_FILE;
	}

	@SuppressLint("NewApi")
	private void queryApkFiles(int progress) {
		Cursor cursor = null;
		int apkProgress = 0;
		try {
			// The selection is DATA like '%' || '.apk', so only rows whose path ends in .apk
			// match. The suffix is bound as an argument rather than written into the SQL.
			cursor = BoostApplication.getInstance().getContentResolver().query(MediaStore.Files.getContentUri("external"),
					new String[]{MediaStore.Files.FileColumns.DATA}, MediaStore.Files.FileColumns.DATA + " like \"%\" || ?", new String[]{".apk"}, null);
			if (cursor == null) {
				return;
			}

			int apkCount = cursor.getCount(); // 获取apk列表的数量
			int apkIndex = 0;
			// With no rows the whole share is reported at once, so overall progress still
			// advances.
			if (apkCount == 0) {
				handler.onProgress(progress, null);
				return;
			}

			while (cursor.moveToNext()) {

				if (stopped) {
					return;
				}

				String apkPath = cursor.getString(0);

				// The share is computed before the index is incremented, so the first file gets
				// index 0 of apkCount.
				apkProgress = ProgressTask.allocateShare(progress, apkIndex, apkCount);
				apkIndex++;
				handler.onProgress(apkProgress, apkPath);

				File apkFile = new File(apkPath);

				// Media store rows can outlive the files they list, so paths with no file behind
				// them are skipped.
				if (!apkFile.exists())
					continue;

				boolean needSkip = false;

				for (String path : sdCardPaths) {
					for (String ignored : IGNORED_DIRS) {
						File ignoredFile = new File(path, ignored);
						String ignoredPath = ignoredFile.getAbsolutePath();
						if (apkPath.startsWith(ignoredPath)) {
							needSkip = true;
							break;
						}
					}

					if (needSkip) {
						break;
					}
				}

				if (!needSkip) {
					collectApk(apkFile, apkPath);
				}
			}
		} catch (Exception e) { // 忽略异常，结束扫描
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Looks the path up in FileEntryCache, and a missing entry or item counts nothing. The size is
	 * added to totalSize, but the item is stored only while the scan is not stopped.
	 */
	private ScanItem collectApk(File apkFile, String filepath) {
		FileEntry fileEntry = FileEntryCache.getInstance().getEntry(filepath);
		ScanItem item = fileEntry != null ? fileEntry.toCleanItem() : null;
		if (item == null) {
			return null;
		}

		totalSize += item.size;

		if (!stopped) {
			store.add(ScanResult.APK_FILE, item);
		}

		return item;
	}
}
