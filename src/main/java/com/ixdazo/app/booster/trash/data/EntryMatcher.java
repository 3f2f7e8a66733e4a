/*
 * Answers junk-rule lookups from one read-only database that a process-wide singleton keeps open.
 * Callers pass hashes. This class binds them into IN queries, splitting long lists into chunks,
 * and turns the rows into TrashApp, CacheFile, TrashEntry and TrashCategory objects. The exclusion
 * table is read whole once and kept until clearCache, while the other tables are queried on every
 * call. A missing database file is checked for again on every lookup, so rules appear once the
 * file exists.
 */
package com.ixdazo.app.booster.trash.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.config.DebugConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the junk rules of the trash database that TrashDbInstaller installs as "CTD". Folders and
 * packages are looked up by their PathHasher hashes: cache_rule and leftover_rule rows by the hash
 * of their top folder's name (dir_hash, e.g. "tencent") or of their whole relative path
 * (path_hash, e.g. "/tencent"), file_rule rows by package hash (c). Without the database every
 * lookup finds nothing. The rules are the same for every scan depth.
 */
public class EntryMatcher {
    private static final String TAG = "EntryMatcher";

    private static final String TABLE_CACHE = "cache_rule";
    private static final String TABLE_LEFTOVER = "leftover_rule";
    private static final String TABLE_FILE = "file_rule";
    private static final String TABLE_EXCLUDE = "exclude_rule";

    // exclude_rule types (column d)
    private static final int EXCLUDED_PATH = 1;
    private static final int EXCLUDED_DIR = 2;
    private static final int PROTECTED_DIR = 3;

    // keys per IN (...) query, below SQLite's limit of bound values
    private static final int MAX_KEYS = 500;

    /**
     * Created on the first getInstance and never replaced, so all callers share the open database
     * and the exclusion cache.
     */
    private static EntryMatcher instance;

    /**
     * Opened lazily by open and never closed here; it stays null while the file is missing or
     * fails to open.
     */
    private SQLiteDatabase database;
    /**
     * Every exclude_rule row of all types, or null until the first read; getExclusions filters it
     * by type on each call.
     */
    private List<TrashCategory> exclusions;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized EntryMatcher getInstance() {
        if (instance == null) {
            instance = new EntryMatcher();
        }
        return instance;
    }

    /**
     * Forgets the exclusion rows read so far; the next call reads them again.
     */
    public synchronized void clearCache() {
        exclusions = null;
    }

    /**
     * Folders (relative paths) that are skipped while they are empty.
     */
    public static String[] getProtectedDirs() {
        // Only the path of each PROTECTED_DIR row is kept, in the order the rows were read.
        List<TrashCategory> rules = getInstance().getExclusions(PROTECTED_DIR);
        String[] paths = new String[rules.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = rules.get(i).path;
        }
        return paths;
    }

    /**
     * Relative paths that are never junk, nor anything under them.
     */
    public List<TrashCategory> getExcludedPaths() {
        return getExclusions(EXCLUDED_PATH);
    }

    /**
     * Rules whose top folder is not walked.
     */
    public List<TrashCategory> getExcludedDirs() {
        return getExclusions(EXCLUDED_DIR);
    }

    /**
     * The pattern rules of the given packages.
     */
    public List<TrashEntry> loadFileRules(List<String> packageHashes, int depth) {
        List<TrashEntry> rules = new ArrayList<>();
        // A list of 1200 hashes becomes three queries of 500, 500 and 200 keys, and their rows are
        // appended in that order.
        for (List<String> keys : split(packageHashes)) {
            Cursor cursor = query(TABLE_FILE, "c", keys);
            try {
                rules.addAll(TrashEntry.fromCursor(cursor));
            } finally {
                close(cursor);
            }
        }
        return rules;
    }

    /**
     * The rules under the given top folders (hashes of their names): leftovers of packages none of
     * which is installed, and cache folders of installed packages.
     */
    public MatchResult match(List<String> dirHashes, List<String> packageHashes, int depth) {
        // The installed hashes go to TrashApp.fromCursor as a filter, and packages is a set so
        // each cache row below is checked in constant time.
        ExcludeFilter installed = new ExcludeFilter(packageHashes);
        Set<String> packages = new HashSet<>(packageHashes);
        List<TrashApp> leftovers = new ArrayList<>();
        List<CacheFile> caches = new ArrayList<>();
        for (List<String> keys : split(dirHashes)) {
            Cursor cursor = query(TABLE_LEFTOVER, "dir_hash", keys);
            try {
                leftovers.addAll(TrashApp.fromCursor(cursor, installed));
            } finally {
                close(cursor);
            }

            cursor = query(TABLE_CACHE, "dir_hash", keys);
            try {
                for (CacheFile cacheFile : CacheFile.fromCursor(cursor)) {
                    // A cache rule counts only when its title, compared here with the package
                    // hashes, names an installed package.
                    if (packages.contains(cacheFile.title)) {
                        caches.add(cacheFile);
                    }
                }
            } finally {
                close(cursor);
            }
        }
        return new MatchResult(leftovers, caches);
    }

    /**
     * The rules for exactly the given folders (hashes of their relative paths), keyed by the
     * folder as paths maps each hash back. Folders without rules are left out.
     */
    public Map<String, MatchResult> match(List<String> pathHashes, int depth, HashMap<String, String> paths) {
        Map<String, MatchResult> result = new HashMap<>();
        for (String hash : pathHashes) {
            List<String> key = Collections.singletonList(hash);
            List<TrashApp> leftovers;
            List<CacheFile> caches;
            // Each hash is queried on its own so its rows stay apart from the others' and can be
            // keyed by folder. That costs two queries per hash, with no installed filter.
            Cursor cursor = query(TABLE_LEFTOVER, "path_hash", key);
            try {
                leftovers = TrashApp.fromCursor(cursor, null);
            } finally {
                close(cursor);
            }
            cursor = query(TABLE_CACHE, "path_hash", key);
            try {
                caches = CacheFile.fromCursor(cursor);
            } finally {
                close(cursor);
            }
            // A hash with no rows in either table adds no entry, so the map may be empty.
            if (!leftovers.isEmpty() || !caches.isEmpty()) {
                result.put(paths.get(hash), new MatchResult(leftovers, caches));
            }
        }
        return result;
    }

    private synchronized List<TrashCategory> getExclusions(int type) {
        // The whole table is read once for all types; later calls for any type reuse it.
        if (exclusions == null) {
            Cursor cursor = null;
            SQLiteDatabase db = open();
            try {
                if (db != null) {
                    cursor = db.query(TABLE_EXCLUDE, null, null, null, null, null, null);
                }
                exclusions = TrashCategory.fromCursor(cursor);
            } catch (SQLiteException e) {
                if (DebugConfig.DEBUG) Log.d(TAG, "exclusions: " + e);
                exclusions = Collections.emptyList();
            } finally {
                close(cursor);
            }
        }
        // A new list is built on each call, so callers may change it without touching the cache.
        List<TrashCategory> rules = new ArrayList<>();
        for (TrashCategory rule : exclusions) {
            if (rule.type == type) {
                rules.add(rule);
            }
        }
        return rules;
    }

    /**
     * The rows of table whose column holds one of keys; null without the database.
     */
    private Cursor query(String table, String column, List<String> keys) {
        SQLiteDatabase db = open();
        // An empty key list returns null without a query, as a missing database does.
        if (db == null || keys.isEmpty()) {
            return null;
        }
        // Three keys give the selection "dir_hash IN (?,?,?)"; the keys are bound as arguments,
        // not pasted into the text.
        StringBuilder selection = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < keys.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        try {
            return db.query(table, null, selection.toString(), keys.toArray(new String[0]), null, null, null);
        } catch (SQLiteException e) {
            if (DebugConfig.DEBUG) Log.d(TAG, table + ": " + e);
            return null;
        }
    }

    private synchronized SQLiteDatabase open() {
        if (database == null) {
            File file = BoostApplication.getInstance().getDatabasePath("CTD");
            // The miss is not remembered: database stays null, so each later call checks the file
            // again.
            if (!file.exists()) {
                if (DebugConfig.DEBUG) Log.d(TAG, "no trash database");
                return null;
            }
            try {
                database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                if (DebugConfig.DEBUG) Log.d(TAG, "open: " + e);
            }
        }
        return database;
    }

    private static List<List<String>> split(List<String> keys) {
        List<List<String>> parts = new ArrayList<>();
        // subList returns views of keys, so the caller's list must not change while the parts are
        // queried.
        for (int i = 0; i < keys.size(); i += MAX_KEYS) {
            parts.add(keys.subList(i, Math.min(keys.size(), i + MAX_KEYS)));
        }
        return parts;
    }

    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
