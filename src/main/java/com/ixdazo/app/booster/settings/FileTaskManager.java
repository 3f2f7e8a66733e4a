/*
 * Holds one app-wide table of FileItem keyed by path and answers count, size and type queries over
 * it. The private constructor builds the thread pool when getInstance first creates the singleton.
 * Every lookup uses getPath as the key. Adding an item whose path is present replaces it, and
 * removeByUri matches only when the URI's path equals a stored path. removeByType and countByType
 * call getType().equals on each item, so every stored item needs a non-null type.
 */
package com.ixdazo.app.booster.settings;

import android.content.Context;
import android.net.Uri;

import com.ixdazo.app.booster.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileTaskManager {

    private static FileTaskManager instance;

    private static BlockingQueue<Runnable> queue;

    private static Executor executor;

    private HashSet<String> types = new HashSet<>();

    private int counter = 0;

    private Hashtable<String, FileItem> files = new Hashtable();

    private ArrayList<Object> observers = new ArrayList();

    /**
     * The pool has one thread fewer than the processor count, but at least one: 8 processors give
     * 7 threads, and 1 or 2 give 1. Core and maximum sizes are equal and the queue is unbounded,
     * so extra tasks wait rather than adding threads. The static queue and executor exist only
     * after getInstance has run once.
     */
    private FileTaskManager() {
        int coreAmt = Runtime.getRuntime().availableProcessors();
        if (coreAmt > 1) {
            coreAmt = coreAmt - 1;
        } else {
            coreAmt = 1;
        }

        queue = new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(coreAmt, coreAmt, 1, TimeUnit.SECONDS, queue);
    }

    public static synchronized FileTaskManager getInstance() {
        if (instance == null) {
            instance = new FileTaskManager();
        }
        return instance;
    }

    public Hashtable<String, FileItem> getFiles() {
        return files;
    }

    public void reset(Context context) {
        clear(context);
    }

    public void addAll(Hashtable<String, FileItem> list) {
        try {
            files.putAll(list);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean addFile(final Context context, FileItem file, boolean isFinal) {
        files.put(file.getPath(), file);

        return true;
    }

    /**
     * Each file is deleted from disk and the result of delete is ignored. An exception mid-loop
     * skips the clear.
     */
    public void deleteAll() {
        try {
            for (FileItem entity : files.values()) {
                File f = new File(entity.getPath());
                f.delete();
            }

            files.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean contains(FileItem entity) {
        return files.containsKey(entity.getPath());
    }

    public void removeByType(String type) {
        if (files.size() <= 0) return;
        // Works on a clone and then swaps the reference, so a table obtained earlier from getFiles
        // keeps its old entries. The loop runs over an array copy, so removing from newList during
        // it does not disturb iteration.
        Hashtable<String, FileItem> newList = (Hashtable) files.clone();
        for (FileItem entity : newList.values().toArray(new FileItem[0])) {
            if (entity.getType().equals(type)) {
                newList.remove(entity.getPath());
            }
        }

        files = newList;
    }

    public void removeByUri(Context context, Uri uri) {
        if (files.containsKey(uri.getPath())) {
            files.remove(uri.getPath());
        }
    }

    /**
     * Empties the file table and the observer list but, unlike deleteAll, leaves files on disk
     * alone.
     */
    public void clear(Context context) {
        if (files != null && files.size() > 0) {
            files.clear();
        }

        if (observers != null && observers.size() > 0) {
            observers.clear();
        }
    }

    public int size() {
        return files.size();
    }

    public int countByType(String type) {
        int size = files.size();

        if (size <= 0) return 0;

        int total = 0;

        for (FileItem entity : files.values()) {
            if (entity.getType().equals(type)) {
                total++;
            }
        }

        return total;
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

    /**
     * Fills the shared types set in place and returns it. The result is therefore the same object
     * getTypes returns, and the next call clears it.
     */
    public HashSet<String> collectTypes(Hashtable<String, FileItem> entities) {
        types.clear();
        try {
            for (FileItem im : entities.values()) {
                types.add(im.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return types;
    }

    public HashSet<String> getTypes() {
        return types;
    }

}
