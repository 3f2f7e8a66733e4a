/*
 * Caches FileEntry objects per file path for the process, so APK metadata is parsed again only
 * when a file changes size. getEntry returns the cached entry while the file's current length
 * equals the cached size; otherwise it rebuilds the entry through createEntry, which reads size,
 * modification time and ApkUtils package details. Missing paths and non-files return null and are
 * never cached.
 */
package com.ixdazo.app.booster.clean.apk;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.clean.util.FileSizeUtils;
import com.ixdazo.app.booster.util.ApkUtils;

import java.io.File;
import java.util.HashMap;

public class FileEntryCache {

    private static Object lock = new Object();
    private static FileEntryCache instance;
    private HashMap<String, FileEntry> cache;
    private String[] storagePaths;

    private FileEntryCache() {
        cache = new HashMap<>();
        storagePaths = null;
        storagePaths = FileSizeUtils.getStoragePaths(BoostApplication.getInstance());
    }
    public static FileEntryCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new FileEntryCache();
            }

        }

        return instance;
    }

    private FileEntry createEntry(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            FileEntry entry = new FileEntry();
            entry.path = path;
            entry.lastModified = file.lastModified();
            entry.size = file.length();

            ApkUtils.ApkInfo apkInfo = ApkUtils.getApkInfo(BoostApplication.getInstance(), path);
            if (apkInfo == null) {
                // APK info could not be read
                entry.state = 1;
            } else {
                entry.packageName = apkInfo.packageName;
                entry.summary = apkInfo.summary;
                entry.category = apkInfo.category;
                entry.title = apkInfo.title;
            }
            // Returned and cached even when the APK could not be read; such an entry has a null
            // packageName, so toCleanItem skips the installed check.
            return entry;
        }
        return null;
    }

    public FileEntry getEntry(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            FileEntry cacheEntry = cache.get(path);
            // Only length is compared: for example, cached 1048576 against a current 1048580
            // forces a re-parse, while a rewrite that keeps the same size reuses the old entry.
            if (cacheEntry != null && cacheEntry.size == file.length()) {
                return cacheEntry;
            }

            FileEntry entry = createEntry(path);
            if (entry != null) {
                cacheEntry(entry);
            }
            return entry;
        }

        return null;
    }

    /**
     * Entries are overwritten per path and never removed.
     */
    private void cacheEntry(FileEntry entry) {
        if (entry != null && entry.path != null) {
            cache.put(entry.path, entry);
        }
    }
}
