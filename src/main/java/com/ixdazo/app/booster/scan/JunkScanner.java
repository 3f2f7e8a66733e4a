/*
 * Finds app cache junk and leftovers of uninstalled apps on each storage root, in three passes,
 * and adds each find to store under APP_TRASH_FILE or UNINSTALLED_APP. First, storage paths and
 * package names are hashed with PathHasher and matched against EntryMatcher's records, and a
 * depth-bounded directory walk checks those matches on disk. Second, EntryMatcher's file rules are
 * checked under each root. Third, directories the walk reached at full depth without a match, and
 * that no file rule covered, are handed to the cloud listener. The passes share state: the walk
 * fills pendingPaths, collectLeftovers turns the uncovered ones into orphanPaths, and scanAppDirs
 * registers those. Either finishScan or the listener's onFinished ends the scan by reporting both
 * byte totals.
 */
package com.ixdazo.app.booster.scan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixdazo.app.booster.common.packages.AppInfo;
import com.ixdazo.app.booster.common.packages.PackageCache;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.DetailedTrashItem;
import com.ixdazo.app.booster.clean.model.item.FileTrashUtils;
import com.ixdazo.app.booster.clean.model.item.ScanGroup;
import com.ixdazo.app.booster.clean.util.FileSizeUtils;
import com.ixdazo.app.booster.junk.engine.cloud.ScanCallbacks;
import com.ixdazo.app.booster.junk.engine.cloud.ScanPathRegistry;
import com.ixdazo.app.booster.trash.data.CacheFile;
import com.ixdazo.app.booster.trash.data.EntryMatcher;
import com.ixdazo.app.booster.trash.data.ExcludeFilter;
import com.ixdazo.app.booster.trash.data.PathHasher;
import com.ixdazo.app.booster.trash.data.MatchResult;
import com.ixdazo.app.booster.trash.data.Predicate;
import com.ixdazo.app.booster.trash.data.TrashApp;
import com.ixdazo.app.booster.trash.data.TrashCategory;
import com.ixdazo.app.booster.trash.data.TrashEntry;
import com.ixdazo.app.booster.trash.data.TrashPrefs;
import com.ixdazo.app.booster.junk.engine.model.PackageScanResult;
import com.ixdazo.app.booster.util.FileScanner;
import com.ixdazo.app.booster.util.PathUtils;
import com.ixdazo.app.booster.util.ScanFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * running, stopped, store, handler and context come from AbstractCleanTask; running blocks a
 * second scan while one is under way, and stopped is polled between steps, so a stop keeps
 * whatever was already added to store.
 */
public class JunkScanner extends AbstractCleanTask {
    /**
     * Read once from the handler; every relative path below is resolved against these roots by
     * plain string concatenation or new File(root, path).
     */
    private final String[] storageRoots;
    private final int maxDepth;
    private boolean completed = false;
    /**
     * Lowercased root-relative directories that the walk reached at its deepest level without a
     * record match; collectLeftovers drains it.
     */
    private final List<String> pendingPaths = new ArrayList<>();
    /**
     * Pending paths that no file rule covered; scanAppDirs registers them for the cloud lookup.
     */
    private final List<String> orphanPaths = new ArrayList<>();
    /**
     * Maps PathHasher.hash(lowercased package name) to the package name in its original case, so
     * hashed titles in records can be turned back into installed packages.
     */
    private Map<String, String> packageNames = new HashMap<>();
    private long appTrashBytes = 0;
    private long uninstalledBytes = 0;
    private Map<File, List<ScanGroup>> fileGroups = new HashMap<>();
    /**
     * Leftovers and cache records added by the local walk (fromScan true); collectResults skips
     * cloud results whose path matches one of these, ignoring case.
     */
    private List<TrashApp> uninstalledRecords = new ArrayList<>();
    private List<CacheFile> trashRecords = new ArrayList<>();
    /**
     * Both exclusion lists are loaded once per scanner by loadRules and stay null-tolerant in the
     * checks below.
     */
    private List<TrashCategory> excludedPaths;
    private List<TrashCategory> excludedDirs;
    /**
     * File rules for the installed packages; scanDirectory resolves each rule's md5 field as a
     * path under every root.
     */
    private List<TrashEntry> fileRules;
    /**
     * Maps each hashed storage path back to its normalized form, for EntryMatcher.match.
     */
    private HashMap<String, String> originalPaths;
    /**
     * Built from the hashed installed package list; a leftover it accepts is dropped by
     * buildUninstalledItem.
     */
    private Predicate<TrashApp> ruleFilter;

    /**
     * maxDepth is passed unchanged to both EntryMatcher.loadFileRules and EntryMatcher.match.
     */
    public JunkScanner(Context context, CleanHandler handler, int maxDepth) {
        super(context, handler);
        this.storageRoots = handler.getPaths();
        this.maxDepth = maxDepth;
    }

    /**
     * progress is the budget for the whole scan. While running is true, further calls
     * return at once.
     */
    @Override
    public void onProgress(int progress) {
        if (!this.running) {
            this.running = true;
            if (!this.stopped) {
                // What an earlier scan of this scanner found is dropped; the rules stay cached.
                this.completed = false;
                this.orphanPaths.clear();
                this.appTrashBytes = 0;
                this.uninstalledBytes = 0;
                this.uninstalledRecords.clear();
                this.trashRecords.clear();
                long now = System.currentTimeMillis();
                // The matcher cache is cleared at most once every 7 days; the new timestamp is
                // stored before clearing, e.g. a last clean 8 days ago clears now and the next
                // clear waits another 7 days.
                if (now - TrashPrefs.getUnClean() >= TimeUnit.DAYS.toMillis(7)) {
                    TrashPrefs.setUnClean(now);
                    EntryMatcher.getInstance().clearCache();
                }
                List<String> paths = this.loadPaths();
                long dbStart = System.currentTimeMillis();
                Map<String, MatchResult> records = this.buildSearchMap(paths);
                this.reportStage("DB", dbStart);
                // The budget is split as 1/8 now and the rest to the later steps; with progress
                // 100 this reports 12 and passes 88 on.
                int itemProgress = progress / 8;
                handler.reportProgress(itemProgress, null);
                if (!this.stopped) {
                    this.scanMatchedRecords(records, progress - itemProgress);
                    // If the scan is still waiting on the cloud listener, completed is false here
                    // and running stays true until onFinished resets it.
                    if (this.completed) {
                        this.running = false;
                    }
                }
            }
        }
    }

    /**
     * records maps a root-relative path to the records that match it; a null map skips straight to
     * finishScan.
     */
    private void scanMatchedRecords(Map<String, MatchResult> records, int progress) {
        if (records == null) {
            this.finishScan(progress);
        } else {
            long start = System.currentTimeMillis();
            // With progress 88, each of the walk and collectLeftovers gets 22 and the cloud step
            // gets 88 - 22 - 22 = 44.
            int stepProgress = progress / 4;
            handler.reportProgress(stepProgress, null);
            for (Map.Entry<String, MatchResult> entry : records.entrySet()) {
                // Each record path is walked under the first root where it exists only; later
                // roots are not tried once one matches.
                for (String root : storageRoots) {
                    if (new File(root, entry.getKey()).exists()) {
                        // Starting at level 0 with limit 3, the walk visits the record directory
                        // and its children normally and treats grandchildren as deepest, unless
                        // the limit is raised by one for the path checked in scanRecursive.
                        this.scanRecursive(0, 3, entry.getKey(), entry.getValue(), root);
                        break;
                    }
                }
            }

            this.reportStage("sd卡递归", start);
            long regexStart = System.currentTimeMillis();
            // Must run after the walk, since it consumes the pendingPaths the walk produced.
            this.collectLeftovers(stepProgress);
            this.reportStage("正则递归", regexStart);
            int remaining = progress - stepProgress - stepProgress;
            this.scanAppDirs(this.orphanPaths, remaining);
            handler.reportProgress(remaining, null);
        }
    }

    /**
     * Ends the scan with the totals found so far and marks the cloud scan as done.
     */
    private void finishScan(int progress) {
        handler.reportProgress(progress, null);
        handler.reportSize(ScanResult.APP_TRASH_FILE, this.appTrashBytes);
        handler.reportSize(ScanResult.UNINSTALLED_APP, this.uninstalledBytes);
        this.completed = true;
        this.running = false;
        TrashPrefs.setAlreadyCloudyScan(true);
    }

    /**
     * With no orphan paths the scan ends at once through finishScan; otherwise it ends when the
     * registered listener gets onFinished.
     */
    private void scanAppDirs(List<String> paths, final int progress) {
        if (paths != null && paths.size() != 0) {
            registerPaths(paths);
            final long start = System.currentTimeMillis();
            ScanCallbacks.ScanListener callback = new ScanCallbacks.ScanListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(List<String> packages, List<PackageScanResult> results) {
                    JunkScanner.this.collectResults(results, progress);
                }

                @Override
                public void onFinished() {
                    JunkScanner.this.handler.reportSize(ScanResult.APP_TRASH_FILE, JunkScanner.this.appTrashBytes);
                    JunkScanner.this.handler.reportSize(ScanResult.UNINSTALLED_APP, JunkScanner.this.uninstalledBytes);
                    JunkScanner.this.completed = true;
                    JunkScanner.this.running = false;
                    JunkScanner.this.reportStage("云端全部", start);
                    TrashPrefs.setAlreadyCloudyScan(true);
                }

                @Override
                public void onProgress(int value) {
                }
            };
            // Only the listener is registered here; onResult feeds collectResults, and onFinished
            // reports totals, marks the scan complete and sets the cloud-scan flag just as
            // finishScan does.
            ScanCallbacks.getInstance().register(callback);
        } else {
            this.finishScan(progress);
        }
    }

    /**
     * Turns cloud results into CacheFile and TrashApp records, then adds one item for each root
     * under which the record's path exists, with fromScan false so the records are not remembered
     * in trashRecords or uninstalledRecords.
     */
    private void collectResults(List<PackageScanResult> results, int progress) {
        if (results != null && !results.isEmpty()) {
            List<CacheFile> cacheFiles = new ArrayList<>();
            List<TrashApp> leftovers = new ArrayList<>();
            for (PackageScanResult result : results) {
                List<PackageScanResult.ScanMatch> matches = result.matches;
                // A result is kept only if its path exists under at least one storage root.
                if (matches == null || matches.isEmpty() || this.hasMissingPath(result)) {
                    continue;
                }
                int id;
                try {
                    // Results whose id is not a decimal integer are skipped, because the id
                    // becomes rowId and is the key for merging leftovers.
                    id = Integer.valueOf(result.id);
                } catch (NumberFormatException e) {
                    continue;
                }
                for (PackageScanResult.ScanMatch match : matches) {
                    // The package is compared and stored only as a hash, matching the keys of
                    // packageNames.
                    String packageHash = PathHasher.hash(match.packageName);
                    if (result.cacheType != -1) {
                        boolean known = false;
                        for (CacheFile record : this.trashRecords) {
                            if (record.path.equalsIgnoreCase(result.path)) {
                                known = true;
                                break;
                            }
                        }

                        // A cacheType of -1 or 0 produces no cache record; each match of a result
                        // can add its own CacheFile, differing only in title.
                        if (!known && result.cacheType != 0) {
                            CacheFile cacheFile = new CacheFile();
                            cacheFile.rowId = id;
                            cacheFile.summary = result.cacheDescription;
                            cacheFile.title = packageHash;
                            cacheFile.count = result.cacheType;
                            cacheFile.flags = result.kind;
                            cacheFile.path = result.path;
                            cacheFile.tag = result.tag;
                            cacheFiles.add(cacheFile);
                        }
                    }
                    if (result.leftoverType != -1) {
                        boolean known = false;
                        for (TrashApp record : this.uninstalledRecords) {
                            if (record.name.equalsIgnoreCase(result.path)) {
                                known = true;
                                break;
                            }
                        }

                        // This continue moves to the next match of the same result, not to the
                        // next result.
                        if (known) {
                            continue;
                        }

                        // Leftovers with the same id are merged into one entry.
                        boolean merged = false;
                        for (TrashApp leftover : leftovers) {
                            if (leftover.rowId == id) {
                                // Merging joins package hashes with "+", e.g. "h1" then "h1+h2";
                                // an entry whose packages string is empty stays empty.
                                if (!TextUtils.isEmpty(leftover.packages)) {
                                    leftover.packages = leftover.packages + "+" + packageHash;
                                }
                                merged = true;
                                break;
                            }
                        }

                        // A result with cacheType 0 never starts a new leftover, though it can
                        // still extend one already created with the same id.
                        if (merged || result.cacheType == 0) {
                            continue;
                        }

                        TrashApp leftover = new TrashApp();
                        leftover.rowId = id;
                        leftover.label = result.leftoverDescription;
                        leftover.packages = packageHash;
                        leftover.flags = result.leftoverType;
                        leftover.path = match.appName;
                        leftover.name = result.path;
                        leftover.tag = result.tag;
                        leftovers.add(leftover);
                    }
                }
            }

            // root + path needs path to begin with a separator, since no separator is inserted.
            for (CacheFile cacheFile : cacheFiles) {
                for (String root : this.storageRoots) {
                    File file = new File(root + cacheFile.path);
                    if (file.exists()) {
                        this.addRecord(cacheFile, file, false);
                    }
                }
            }

            for (TrashApp leftover : leftovers) {
                for (String root : this.storageRoots) {
                    File file = new File(root + leftover.name);
                    if (file.exists()) {
                        this.addRecord(leftover, file, false);
                    }
                }
            }
        } else {
            // Empty results hand the progress to onProgress, which returns at once while running
            // is still true.
            this.onProgress(progress);
        }
    }

    /**
     * Returns true only when every root lacks the path.
     */
    private boolean hasMissingPath(PackageScanResult result) {
        for (String root : this.storageRoots) {
            if (new File(root + result.path).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits each path into the parts ScanPathRegistry takes: two for /android/data/ paths and
     * three otherwise, padding missing parts with null and ignoring extra ones.
     */
    private static void registerPaths(List<String> paths) {
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            // The prefix is matched case-sensitively in lowercase, which fits the lowercased
            // pending paths; e.g. "/android/data/com.x/cache" registers ("com.x", "cache"), and
            // "/android/data/com.x" registers ("com.x", null).
            if (path.startsWith("/android/data/")) {
                String[] parts = path.substring("/android/data/".length()).split(File.separator);
                String[] padded = new String[2];
                if (parts.length < 2) {
                    for (int i = 0; i < parts.length; ++i) {
                        padded[i] = parts[i];
                    }
                    parts = padded;
                }

                ScanPathRegistry.getInstance().addPath(parts[0], parts[1]);
            } else {
                // Splitting a path that begins with the separator yields an empty first part,
                // since String.split keeps leading empty strings.
                String[] parts = PathUtils.normalize(path).split(File.separator);
                String[] padded = new String[3];
                if (parts.length < 3) {
                    for (int i = 0; i < parts.length; ++i) {
                        padded[i] = parts[i];
                    }
                    parts = padded;
                }

                ScanPathRegistry.getInstance().addPath(parts[0], parts[1], parts[2]);
            }
        }
    }

    /**
     * Walks one directory relative to root: it first applies the protection and exclusion checks,
     * then either matches records at this level or descends, depending on the depth reached.
     */
    private void scanRecursive(int level, int limit, String path, MatchResult records, String root) {
        int nextLevel = level + 1;
        // Paths under /android/data/ are allowed one more level of depth.
        int maxLevel = PathUtils.firstSegment("/android/data/").equalsIgnoreCase(path) ? limit + 1 : limit;

        boolean empty = this.isEmptyDir(new File(root + path));
        // An empty protected directory is skipped; a non-empty one, or an empty unprotected one,
        // goes on to the exclusion checks.
        if (!empty || !this.isProtected(path)) {
            if (this.isExcludedPath(path)) {
                return;
            }

            if (this.isExcludedDir(path)) {
                return;
            }

            // A directory is treated as deepest when it is empty or when nextLevel reaches
            // maxLevel; e.g. level 2 with limit 3 gives nextLevel 3, which is not below 3, so
            // deepest is forced.
            if (nextLevel < maxLevel) {
                this.matchRecords(empty, maxLevel, path, records, root, nextLevel);
            } else {
                this.matchRecords(true, maxLevel, path, records, root, nextLevel);
            }
        }
    }

    private boolean isEmptyDir(File dir) {
        String[] children = FileSizeUtils.listChildren(dir);
        return children == null || children.length == 0;
    }

    private boolean isProtected(String path) {
        String[] protectedPaths = EntryMatcher.getProtectedDirs();
        for (String protectedPath : protectedPaths) {
            if (protectedPath.equalsIgnoreCase(path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Records that match add items and stop the descent at this directory; if none match,
     * recurseSubdirs takes over.
     */
    private void matchRecords(boolean deepest, int maxLevel, String path, MatchResult records, String root, int level) {
        if (records == null) {
            this.recurseSubdirs(deepest, maxLevel, path, records, root, level);
        } else {
            boolean found = false;
            for (CacheFile cacheFile : records.files) {
                // At the deepest level every record whose path starts with this directory
                // (case-sensitive) counts as found, but an item is added only if its own file
                // exists; above that level the first record whose first segment equals the
                // directory adds the directory itself.
                if (deepest) {
                    if (cacheFile.path.startsWith(path)) {
                        if (new File(root + cacheFile.path).exists()) {
                            this.addRecord(cacheFile, new File(root + cacheFile.path), true);
                        }

                        found = true;
                    }
                } else if (PathUtils.firstSegment(cacheFile.path).equalsIgnoreCase(path)) {
                    this.addRecord(cacheFile, new File(root + path), true);
                    found = true;
                    break;
                }
            }

            for (TrashApp leftover : records.items) {
                if (deepest) {
                    if (leftover.name.startsWith(path)) {
                        if (new File(root + leftover.name).exists()) {
                            this.addRecord(leftover, new File(root + leftover.name), true);
                        }

                        found = true;
                    }
                } else if (PathUtils.firstSegment(leftover.name).equalsIgnoreCase(path)) {
                    this.addRecord(leftover, new File(root + path), true);
                    found = true;
                    break;
                }
            }

            // Finding a match in either list ends the descent here, even when no file under this
            // root was added.
            if (!found) {
                this.recurseSubdirs(deepest, maxLevel, path, records, root, level);
            }
        }
    }

    private void recurseSubdirs(boolean deepest, int maxLevel, String path, MatchResult records, String root, int level) {
        if (deepest) {
            // Deepest directories are not walked further; they are queued for collectLeftovers and
            // possibly the cloud lookup.
            this.pendingPaths.add(path.toLowerCase());
        } else {
            ScanFile dir = new ScanFile(root + path);
            File[] children = null;

            // Listing failures of any kind are swallowed and treated as having no children.
            try {
                children = dir.listFiles();
            } catch (Throwable e) {
            }

            if (children != null && children.length > 0) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        // The child path is made root-relative and lowercased, and level is passed
                        // unchanged because the caller has already incremented it.
                        this.scanRecursive(level, maxLevel, child.getAbsolutePath().substring(root.length()).toLowerCase(), records, root);
                    }
                }
            }
        }
    }

    /**
     * fromScan true marks records found by the local walk, which are remembered so cloud results
     * for the same path are skipped later.
     */
    private void addRecord(Object record, File file, boolean fromScan) {
        DetailedTrashItem item;
        if (record instanceof TrashApp) {
            TrashApp leftover = (TrashApp) record;
            if (fromScan) {
                uninstalledRecords.add(leftover);
            }

            item = this.buildUninstalledItem(leftover, file, fromScan);
            if (item != null) {
                this.store.add(ScanResult.UNINSTALLED_APP, item);
            }
        } else if (record instanceof CacheFile) {
            CacheFile cacheFile = (CacheFile) record;
            if (fromScan) {
                trashRecords.add(cacheFile);
            }

            // Cache records are kept only when their title hash belongs to an installed package; a
            // failed package lookup still adds the item, with an empty label.
            if (this.packageNames.get(cacheFile.title) != null) {
                AppInfo appInfo = null;

                try {
                    appInfo = PackageCache.getPackageOrThrow(this.packageNames.get(cacheFile.title));
                } catch (Exception e) {
                }

                item = this.buildTrashItem(cacheFile, file, appInfo, fromScan);
                if (item != null) {
                    this.store.add(ScanResult.APP_TRASH_FILE, item);
                }
            }
        }
    }

    private DetailedTrashItem buildUninstalledItem(TrashApp leftover, File file, boolean fromScan) {
        // Leftovers accepted by ruleFilter produce no item and add nothing to uninstalledBytes.
        if (this.ruleFilter.test(leftover)) {
            return null;
        } else {
            DetailedTrashItem item = new DetailedTrashItem();
            item.packageName = leftover.packages;
            item.type = ScanResult.UNINSTALLED_APP;
            item.path = file.getAbsolutePath();
            item.count = leftover.flags;
            boolean selected;
            // Only items whose count is 1 start enabled and visible; any other count, such as 0 or
            // 2, starts off.
            if (item.count == 1) {
                selected = true;
            } else {
                selected = false;
            }

            item.enabled = selected;
            item.visible = selected;
            item.md5 = "";
            item.summary = leftover.label;
            item.directory = file.isDirectory();
            item.label = leftover.path;
            item.rowId = leftover.rowId;
            // computeSize returns the file count first and the byte size second; the size is added
            // to the running total as each item is built.
            long[] measured = FileSizeUtils.computeSize(file, 20);
            item.fileCount = (int) measured[0];
            item.size = measured[1];
            this.uninstalledBytes += item.size;
            return item;
        }
    }

    private DetailedTrashItem buildTrashItem(CacheFile cacheFile, File file, AppInfo appInfo, boolean fromScan) {
        DetailedTrashItem item = new DetailedTrashItem();
        item.label = appInfo == null ? "" : appInfo.getLabel();
        item.type = ScanResult.APP_TRASH_FILE;
        item.path = file.getAbsolutePath();
        item.packageName = this.packageNames.get(cacheFile.title);
        item.count = cacheFile.count;
        boolean selected;
        if (item.count == 1) {
            selected = true;
        } else {
            selected = false;
        }

        item.enabled = selected;
        item.visible = selected;
        item.md5 = cacheFile.md5;
        item.summary = cacheFile.summary;
        item.tag = cacheFile.tag;
        item.flags = cacheFile.flags;
        item.directory = file.isDirectory();
        item.rowId = cacheFile.rowId;
        long[] measured = FileSizeUtils.computeSize(file, 20);
        item.fileCount = (int) measured[0];
        item.size = measured[1];
        this.appTrashBytes += item.size;
        return item;
    }

    private List<String> loadPaths() {
        return (new FileScanner()).getPaths(this.context);
    }

    /**
     * Mutates paths in place, replacing each entry with the hash of its normalized form, and
     * returns EntryMatcher's matches keyed by root-relative path.
     */
    private Map<String, MatchResult> buildSearchMap(List<String> paths) {
        this.loadRules();
        this.originalPaths = new HashMap<>(paths.size());

        // e.g. a path is normalized, hashed to h, the list slot becomes h, and originalPaths maps
        // h back to the normalized path.
        for (int i = 0; i < paths.size(); ++i) {
            String normalized = PathUtils.normalize(paths.get(i));
            String hashed = PathHasher.hash(normalized);
            paths.set(i, hashed);
            this.originalPaths.put(hashed, normalized);
        }

        EntryMatcher matcher = EntryMatcher.getInstance();
        // The installed package names.
        List<String> installedPackages = new ArrayList<>();
        for (AppInfo info : PackageCache.getAllPackages()) {
            installedPackages.add(info.packageName);
        }
        // This hashes the package list in place, so ExcludeFilter and loadFileRules below
        // receive hashes. The call must stay before them.
        this.indexPackageNames(installedPackages);
        this.ruleFilter = new ExcludeFilter(installedPackages);
        this.fileRules = matcher.loadFileRules(installedPackages, this.maxDepth);
        return matcher.match(paths, this.maxDepth, this.originalPaths);
    }

    /**
     * A name is lowercased before hashing but stored in its original case, so differently cased
     * duplicates share one key and the last one wins.
     */
    private void indexPackageNames(List<String> names) {
        if (names != null && names.size() != 0) {
            int size = names.size();

            for (int i = 0; i < size; ++i) {
                String name = names.get(i);
                String hashed = PathHasher.hash(name.toLowerCase());
                names.set(i, hashed);
                this.packageNames.put(hashed, name);
            }
        }
    }

    /**
     * Exclusion lists are loaded on the first scan only and reused by later scans.
     */
    private void loadRules() {
        EntryMatcher matcher = EntryMatcher.getInstance();
        if (this.excludedPaths == null) {
            this.excludedPaths = matcher.getExcludedPaths();
        }

        if (this.excludedDirs == null) {
            this.excludedDirs = matcher.getExcludedDirs();
        }
    }

    /**
     * Exclusion requires an exact match of the whole path, ignoring case.
     */
    private boolean isExcludedPath(String path) {
        if (this.excludedPaths != null && path != null) {
            for (TrashCategory rule : this.excludedPaths) {
                if (rule.path.equalsIgnoreCase(path)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * A directory is excluded when it equals, ignoring case, the first segment of any rule's path.
     */
    private boolean isExcludedDir(String path) {
        if (this.excludedDirs != null && path != null) {
            for (TrashCategory rule : this.excludedDirs) {
                if (PathUtils.firstSegment(rule.path).equalsIgnoreCase(path)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Sizes found here are added to appTrashBytes. With no pending paths only the share is
     * reported; scanAppDirs then ends the scan.
     */
    private void collectLeftovers(int progress) {
        if (this.pendingPaths != null && !this.pendingPaths.isEmpty()) {
            HashSet<String> matched = new HashSet<>();
            for (String root : this.storageRoots) {
                // scanDirectory fills matched with lowercased root-relative paths of everything
                // the file rules found, across all roots.
                this.appTrashBytes += this.scanDirectory(root, matched);
            }

            // Pending paths not covered by any rule match are left for the cloud lookup.
            for (String pending : this.pendingPaths) {
                boolean covered = false;
                for (String path : matched) {
                    // Coverage is a plain prefix test, e.g. pending "/foo" is covered by matched
                    // "/foo/cache/a", and also by "/foobar/x".
                    if (path.startsWith(pending)) {
                        covered = true;
                        break;
                    }
                }

                if (!covered) {
                    this.orphanPaths.add(pending);
                }
            }

            this.pendingPaths.clear();
            this.handler.reportProgress(progress, null);
            this.fileGroups.clear();
        } else {
            this.handler.reportProgress(progress, null);
        }
    }

    /**
     * Builds one directory item from a filled ScanGroup; the size is returned even after a stop,
     * although the item is added to store only while not stopped.
     */
    private long addPackageItem(File file, ScanGroup group) {
        String packageName = this.packageNames.get(group.entry.title);
        AppInfo appInfo = null;

        try {
            appInfo = PackageCache.getPackageOrThrow(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        String label;
        if (appInfo == null) {
            label = "";
        } else {
            label = appInfo.getLabel();
        }

        DetailedTrashItem item = new DetailedTrashItem();
        item.label = label;
        item.type = ScanResult.APP_TRASH_FILE;
        item.path = file.getAbsolutePath();
        item.packageName = packageName;
        item.rowId = group.entry.rowId;
        item.count = group.entry.count;
        boolean selected;
        if (item.count == 1) {
            selected = true;
        } else {
            selected = false;
        }

        item.enabled = selected;
        item.visible = selected;
        item.summary = group.entry.hash;
        item.tag = group.entry.path;
        item.flags = group.entry.kind;
        item.directory = true;
        item.size = group.size;
        item.fileCount = (int) group.count;
        // Items from file rules start selected, while enabled and visible follow the count == 1
        // rule.
        item.selected = true;
        item.paths = group.paths;
        if (!this.stopped) {
            this.store.add(ScanResult.APP_TRASH_FILE, item);
        }

        return item.size;
    }

    /**
     * Groups file rules by the directory each one names under root, so several rules on one
     * directory share a list, then sizes each group and returns the bytes of the items it added.
     */
    private long scanDirectory(String root, Set<String> matchedPaths) {
        Map<File, List<ScanGroup>> groups = new HashMap<>();
        if (this.fileRules != null) {
            for (TrashEntry entry : this.fileRules) {
                if (this.stopped) {
                    return 0L;
                }

                // A rule's md5 field is used as a path relative to root here.
                File file = new File(root, entry.md5);
                if (file.exists()) {
                    List<ScanGroup> list = groups.get(file);
                    if (list == null) {
                        List<ScanGroup> created = new ArrayList<>();
                        created.add(new ScanGroup(entry));
                        groups.put(file, created);
                        continue;
                    }
                    list.add(new ScanGroup(entry));
                }
            }
        }

        long total = 0L;
        for (Map.Entry<File, List<ScanGroup>> entry : groups.entrySet()) {
            if (this.stopped) {
                return total;
            }

            File dir = entry.getKey();
            List<ScanGroup> list = entry.getValue();
            // collectGroups receives the directory and all rule groups that share it; the loop
            // then sizes each group's paths with addToGroup.
            FileTrashUtils.collectGroups(dir, list, 0);
            for (ScanGroup group : list) {
                if (this.stopped) {
                    return total;
                }

                for (String path : group.paths) {
                    FileTrashUtils.addToGroup(new File(path), group);
                }

                for (String path : group.paths) {
                    // Drops the first root.length() characters and lowercases the rest, e.g.
                    // "/storage/emulated/0/Foo/bar" under that root becomes "/foo/bar", the form
                    // that pendingPaths uses.
                    matchedPaths.add(path.substring(root.length()).toLowerCase());
                }

                // Groups with no size or no files add no item and no bytes, though their paths
                // still count as matched.
                if (group.size != 0L && group.count != 0L) {
                    total += this.addPackageItem(dir, group);
                }
            }
        }

        return total;
    }

    // Stage timing hook; currently a no-op.
    private void reportStage(String stage, long start) {
    }
}
