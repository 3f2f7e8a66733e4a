/*
 * Keeps one app-wide pair of FileItem tables keyed by path: files and pendingFiles, each filled
 * through its own add method. Adding an item whose path is already present replaces the earlier
 * entry. deleteAll removes every file in files from disk and drops the same paths from
 * pendingFiles. clearAll only empties both tables and leaves the disk untouched.
 */
package com.ixdazo.app.booster.settings;

import com.ixdazo.app.booster.model.FileItem;

import java.io.File;
import java.util.Hashtable;

public class FileCacheManager {
    private final static String TAG = "FileCacheManager";
    private static FileCacheManager instance;

    private Hashtable<String, FileItem> files = new Hashtable();
    private Hashtable<String, FileItem> pendingFiles = new Hashtable();

    private FileCacheManager() {
    }

    /**
     * getInstance is synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized FileCacheManager getInstance() {
        if (instance == null) {
            instance = new FileCacheManager();
        }
        return instance;
    }

    /**
     * Delete results are ignored. If an exception is thrown mid-loop, the table is left uncleared.
     */
    public void deleteAll() {
        if (files.size() > 0) {
            try {
                for (FileItem entity : files.values()) {
                    File f = new File(entity.getPath());
                    f.delete();
                    pendingFiles.remove(entity.getPath());
                }

                files.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean contains(String key) {
        return files.containsKey(key);
    }

    public void remove(String key) {
        if (files.containsKey(key)) {
            files.remove(key);
        }
    }

    public boolean addFile(FileItem f) {
        files.put(f.getPath(), f);
        return true;
    }

    public boolean addPendingFile(FileItem f) {
        pendingFiles.put(f.getPath(), f);
        return true;
    }

    public int size() {
        return files.size();
    }

    public long totalSize() {
        long total = 0;
        try {
            for (FileItem im : files.values()) {
                total += im.getSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    public int pendingSize() {
        return pendingFiles.size();
    }

    /**
     * Returns the live table, so changes made by callers show up here.
     */
    public Hashtable<String, FileItem> getPendingFiles() {
        return pendingFiles;
    }

    public void clearAll() {
        if (files != null && files.size() > 0) {
            files.clear();
        }

        if (pendingFiles != null && pendingFiles.size() > 0) {
            pendingFiles.clear();
        }
    }

}
