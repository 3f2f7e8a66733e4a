package com.ixdazo.app.booster.scan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixdazo.app.booster.common.packages.AppInfo;
import com.ixdazo.app.booster.common.packages.PackageCache;
import com.ixdazo.app.booster.junk.engine.ScanResult;
import com.ixdazo.app.booster.junk.engine.cloud.ScanCallbacks;
import com.ixdazo.app.booster.junk.engine.cloud.ScanPathRegistry;
import com.ixdazo.app.booster.trash.data.CacheFile;
import com.ixdazo.app.booster.trash.data.EntryMatcher;
import com.ixdazo.app.booster.trash.data.ExcludeFilter;
import com.ixdazo.app.booster.trash.data.PathHasher;
import com.ixdazo.app.booster.junk.engine.db.PathRecords;
import com.ixdazo.app.booster.trash.data.Predicate;
import com.ixdazo.app.booster.trash.data.TrashApp;
import com.ixdazo.app.booster.trash.data.TrashEntry;
import com.ixdazo.app.booster.trash.data.TrashPrefs;
import com.ixdazo.app.booster.junk.engine.model.DetailedTrashItem;
import com.ixdazo.app.booster.junk.engine.model.PackageScanResult;
import com.ixdazo.app.booster.junk.engine.model.PathRule;
import com.ixdazo.app.booster.junk.engine.model.ScanGroup;
import com.ixdazo.app.booster.junk.util.FileSizeUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Finds junk under each storage root in three stages: records from the rule database matched by a
 * shallow directory walk, then regex file rules, then a cloud lookup for directories no rule
 * covered. Relative paths are joined to a root by plain string concatenation (root + path), so
 * they must start with the separator unless the root ends with one.
 */
public class JunkScanner extends AbstractCleanTask {
    private final String[] storageRoots;
    private final int maxDepth;
    private boolean completed = false;
    private final List<String> pendingPaths = new ArrayList<>();
    private final List<String> orphanPaths = new ArrayList<>();
    private Map<String, String> packageNames = new HashMap<>();
    private long appTrashBytes = 0;
    private long uninstalledBytes = 0;
    private Map<File, List<ScanGroup>> fileGroups = new HashMap<>();
    private List<TrashApp> uninstalledRecords = new ArrayList<>();
    private List<CacheFile> trashRecords = new ArrayList<>();
    private List<PathRule> excludedPaths;
    private List<PathRule> excludedDirs;
    private List<TrashEntry> fileRules;
    private HashMap<String, String> originalPaths;
    private Predicate<TrashApp> ruleFilter;

    public JunkScanner(Context context, CleanHandler handler, int maxDepth) {
        super(context, handler);
        this.storageRoots = handler.getPaths();
        this.maxDepth = maxDepth;
    }

    /**
     * releasePath is the progress budget for the whole scan. While running is true, further calls
     * return at once.
     */
    @Override
    public void onProgress(int releasePath) {
        if (!this.running) {
            this.running = true;
            if (!this.stopped) {
                long now = System.currentTimeMillis();
                // The matcher cache is cleared at most once every 7 days. The timestamp is saved
                // first, so a failing clear is not retried on the next scan.
                if (now - TrashPrefs.getUnClean() >= TimeUnit.DAYS.toMillis(7)) {
                    TrashPrefs.setUnClean(now);
                    EntryMatcher.getInstance().clearCache();
                }
                List<String> paths = this.loadPaths();
                long dbStart = System.currentTimeMillis();
                Map<String, PathRecords> records = this.buildSearchMap(paths);
                this.reportStage("DB", dbStart);
                // One eighth of the budget goes to the database stage. For example, 80 reports 10
                // here and passes 70 on.
                int itemProgress = releasePath / 8;
                listener.reportProgress(itemProgress, null);
                if (!this.stopped) {
                    this.scanMatchedRecords(records, releasePath - itemProgress);
                    // running stays true when the cloud stage is still pending; its onFinished
                    // callback clears it.
                    if (this.completed) {
                        this.running = false;
                    }
                }
            }
        }
    }

    /**
     * progress is split into quarters: one for the walk, one for the regex stage, and the rest for
     * the cloud stage. For example, 70 gives 17, 17 and 36.
     */
    private void scanMatchedRecords(Map<String, PathRecords> records, int progress) {
        if (records == null) {
            this.finishScan(progress);
        } else {
            long start = System.currentTimeMillis();
            int stepProgress = progress / 4;
            listener.reportProgress(stepProgress, null);
            // Each record key is walked under the first root where it exists only, never under
            // several roots.
            for (Map.Entry<String, PathRecords> entry : records.entrySet()) {
                for (String root : storageRoots) {
                    if (new File(root, entry.getKey()).exists()) {
                        // Starts at level 0 with a limit of 3, so three directory levels are
                        // examined before paths become pending.
                        this.scanRecursive(0, 3, entry.getKey(), entry.getValue(), root);
                        break;
                    }
                }
            }

            this.reportStage("sd卡递归", start);
            long regexStart = System.currentTimeMillis();
            this.collectLeftovers(stepProgress);
            this.reportStage("正则递归", regexStart);
            int remaining = progress - stepProgress - stepProgress;
            this.scanAppDirs(this.orphanPaths, remaining);
            listener.reportProgress(remaining, null);
        }
    }

    /**
     * Ends the scan with zero totals for both categories and marks the cloud scan as done.
     */
    private void finishScan(int progress) {
        listener.reportProgress(progress, null);
        listener.reportTotal(ScanResult.APP_TRASH_FILE, 0L);
        listener.reportTotal(ScanResult.UNINSTALLED_APP, 0L);
        this.completed = true;
        this.running = false;
        TrashPrefs.setAlreadyCloudyScan(true);
    }

    /**
     * Completion happens later, in onFinished. completed and running stay unchanged until the
     * registered callback fires. An empty or null list finishes at once.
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
                    JunkScanner.this.listener.reportTotal(ScanResult.APP_TRASH_FILE, JunkScanner.this.appTrashBytes);
                    JunkScanner.this.listener.reportTotal(ScanResult.UNINSTALLED_APP, JunkScanner.this.uninstalledBytes);
                    JunkScanner.this.completed = true;
                    JunkScanner.this.running = false;
                    JunkScanner.this.reportStage("云端全部", start);
                    TrashPrefs.setAlreadyCloudyScan(true);
                }

                @Override
                public void onProgress(int value) {
                }
            };
            ScanCallbacks.getInstance().register(callback);
        } else {
            this.finishScan(progress);
        }
    }

    /**
     * Converts cloud results into cache and leftover records. Paths already found by the local
     * walk are skipped, compared case-insensitively.
     */
    private void collectResults(List<PackageScanResult> results, int progress) {
        if (results != null && !results.isEmpty()) {
            List<CacheFile> cacheFiles = new ArrayList<>();
            List<TrashApp> leftovers = new ArrayList<>();
            for (PackageScanResult result : results) {
                List<PackageScanResult.ScanMatch> matches = result.matches;
                // A result is kept only if its path exists under every storage root.
                if (matches == null || matches.isEmpty() || this.hasMissingPath(result)) {
                    continue;
                }
                long id;
                try {
                    // A non-numeric id drops the whole result.
                    id = Long.valueOf(result.id);
                } catch (NumberFormatException e) {
                    continue;
                }
                for (PackageScanResult.ScanMatch match : matches) {
                    String packageHash = PathHasher.hash(match.packageName);
                    // cacheType -1 means the result has no cache entry. Type 0 passes this check
                    // but creates no cache record.
                    if (result.cacheType != -1) {
                        boolean known = false;
                        for (CacheFile record : this.trashRecords) {
                            if (record.path.equalsIgnoreCase(result.path)) {
                                known = true;
                                break;
                            }
                        }

                        if (!known && result.cacheType != 0) {
                            CacheFile cacheFile = new CacheFile();
                            cacheFile.id = id;
                            cacheFile.description = result.cacheDescription;
                            cacheFile.packageHash = packageHash;
                            cacheFile.type = result.cacheType;
                            cacheFile.kind = result.kind;
                            cacheFile.path = result.path;
                            cacheFile.tag = result.tag;
                            cacheFiles.add(cacheFile);
                        }
                    }
                    // leftoverType -1 means no leftover entry. A cacheType of 0 also suppresses
                    // creating a new leftover here.
                    if (result.leftoverType != -1) {
                        boolean known = false;
                        for (TrashApp record : this.uninstalledRecords) {
                            if (record.path.equalsIgnoreCase(result.path)) {
                                known = true;
                                break;
                            }
                        }

                        if (known) {
                            continue;
                        }

                        // Leftovers with the same id are merged into one entry.
                        boolean merged = false;
                        for (TrashApp leftover : leftovers) {
                            if (leftover.id == id) {
                                // Package hashes are joined with "+", but only when the first
                                // entry already has a non-empty hash.
                                if (!TextUtils.isEmpty(leftover.packageHash)) {
                                    leftover.packageHash = leftover.packageHash + "+" + packageHash;
                                }
                                merged = true;
                                break;
                            }
                        }

                        if (merged || result.cacheType == 0) {
                            continue;
                        }

                        TrashApp leftover = new TrashApp();
                        leftover.id = id;
                        leftover.description = result.leftoverDescription;
                        leftover.packageHash = packageHash;
                        leftover.type = result.leftoverType;
                        leftover.appName = match.appName;
                        leftover.path = result.path;
                        leftover.tag = result.tag;
                        leftovers.add(leftover);
                    }
                }
            }

            // One item is added per root where the path exists, so the same record can appear once
            // per root. fromScan is false, so these records are not remembered.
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
                    File file = new File(root + leftover.path);
                    if (file.exists()) {
                        this.addRecord(leftover, file, false);
                    }
                }
            }
        } else {
            this.onProgress(progress);
        }
    }

    /**
     * Returns true as soon as any single root lacks the path.
     */
    private boolean hasMissingPath(PackageScanResult result) {
        for (String root : this.storageRoots) {
            if (!new File(root + result.path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paths under /android/data/ register two segments, for example "com.app/cache". Other paths
     * register three. Missing segments are passed as null, and extra segments are ignored.
     */
    private static void registerPaths(List<String> paths) {
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }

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
     * Directories that are both empty and protected are skipped. A non-empty directory is examined
     * even if it is protected.
     */
    private void scanRecursive(int level, int limit, String path, PathRecords records, String root) {
        int nextLevel = level + 1;
        // Paths under /android/data/ are allowed one more level of depth.
        int maxLevel = PathUtils.firstSegment("/android/data/").equalsIgnoreCase(path) ? limit + 1 : limit;

        boolean empty = this.isEmptyDir(new File(root + path));
        if (!empty || !this.isProtected(path)) {
            if (this.isExcludedPath(path)) {
                return;
            }

            if (this.isExcludedDir(path)) {
                return;
            }

            // Once nextLevel reaches maxLevel, matching switches to deepest mode. With limit 3 and
            // a start at level 0, that happens for directories at level 2.
            if (nextLevel < maxLevel) {
                this.matchRecords(empty, maxLevel, path, records, root, nextLevel);
            } else {
                this.matchRecords(true, maxLevel, path, records, root, nextLevel);
            }
        }
    }

    /**
     * A directory that cannot be listed (null) counts as empty.
     */
    private boolean isEmptyDir(File dir) {
        String[] children = FileSizeUtils.listChildren(dir);
        return children == null || children.length == 0;
    }

    private boolean isProtected(String path) {
        String[] protectedPaths = EntryMatcher.getExcludedPackages();
        for (String protectedPath : protectedPaths) {
            if (protectedPath.equalsIgnoreCase(path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * In deepest mode, every record whose path starts with this path is reported, using a
     * case-sensitive prefix match. Otherwise the first record whose first segment equals this path
     * reports the current directory. With null records, the walk just descends.
     */
    private void matchRecords(boolean deepest, int maxLevel, String path, PathRecords records, String root, int level) {
        if (records == null) {
            this.recurseSubdirs(deepest, maxLevel, path, records, root, level);
        } else {
            boolean found = false;
            // found is set even when the record's file is missing, which keeps the directory out
            // of the pending list.
            for (CacheFile cacheFile : records.caches) {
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

            for (TrashApp leftover : records.leftovers) {
                if (deepest) {
                    if (leftover.path.startsWith(path)) {
                        if (new File(root + leftover.path).exists()) {
                            this.addRecord(leftover, new File(root + leftover.path), true);
                        }

                        found = true;
                    }
                } else if (PathUtils.firstSegment(leftover.path).equalsIgnoreCase(path)) {
                    this.addRecord(leftover, new File(root + path), true);
                    found = true;
                    break;
                }
            }

            // Only directories no record matched are descended into or queued.
            if (!found) {
                this.recurseSubdirs(deepest, maxLevel, path, records, root, level);
            }
        }
    }

    /**
     * In deepest mode the directory is queued, in lower case, for the regex and cloud stages
     * instead of being listed.
     */
    private void recurseSubdirs(boolean deepest, int maxLevel, String path, PathRecords records, String root, int level) {
        if (deepest) {
            this.pendingPaths.add(path.toLowerCase());
        } else {
            ScanFile dir = new ScanFile(root + path);
            File[] children = null;

            // A listing failure is treated as having no children.
            try {
                children = dir.listFiles();
            } catch (Throwable e) {
            }

            if (children != null && children.length > 0) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        // The child path is made relative by stripping the root prefix and is
                        // lowercased to match the keys.
                        this.scanRecursive(level, maxLevel, child.getAbsolutePath().substring(root.length()).toLowerCase(), records, root);
                    }
                }
            }
        }
    }

    /**
     * Records found by the walk (fromScan) are remembered so that collectResults skips cloud
     * results for the same paths.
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

            // A cache record is reported only when its package hash maps to a known package name.
            // A failed package lookup leaves the label empty.
            if (this.packageNames.get(cacheFile.packageHash) != null) {
                AppInfo appInfo = null;

                try {
                    appInfo = PackageCache.getPackageOrThrow(this.packageNames.get(cacheFile.packageHash));
                } catch (Exception e) {
                }

                item = this.buildTrashItem(cacheFile, file, appInfo, fromScan);
                if (item != null) {
                    this.store.add(ScanResult.APP_TRASH_FILE, item);
                }
            }
        }
    }

    /**
     * Returns null when ruleFilter rejects the leftover. Otherwise the size is also added to
     * uninstalledBytes.
     */
    private DetailedTrashItem buildUninstalledItem(TrashApp leftover, File file, boolean fromScan) {
        if (this.ruleFilter.test(leftover)) {
            return null;
        } else {
            DetailedTrashItem item = new DetailedTrashItem();
            item.packageName = leftover.packageHash;
            item.category = ScanResult.UNINSTALLED_APP;
            item.path = file.getAbsolutePath();
            item.type = leftover.type;
            boolean selected;
            // Only type 1 is preselected and recommended.
            if (item.type == 1) {
                selected = true;
            } else {
                selected = false;
            }

            item.selected = selected;
            item.recommended = selected;
            item.remark = "";
            item.description = leftover.description;
            item.directory = file.isDirectory();
            item.appName = leftover.appName;
            item.id = leftover.id;
            // measured[0] is the file count and measured[1] the size in bytes. The count is
            // narrowed to int.
            long[] measured = FileSizeUtils.measure(file, 20);
            item.fileCount = (int) measured[0];
            item.size = measured[1];
            this.uninstalledBytes += item.size;
            return item;
        }
    }

    private DetailedTrashItem buildTrashItem(CacheFile cacheFile, File file, AppInfo appInfo, boolean fromScan) {
        DetailedTrashItem item = new DetailedTrashItem();
        item.appName = appInfo == null ? "" : appInfo.getLabel();
        item.category = ScanResult.APP_TRASH_FILE;
        item.path = file.getAbsolutePath();
        item.packageName = this.packageNames.get(cacheFile.packageHash);
        item.type = cacheFile.type;
        boolean selected;
        if (item.type == 1) {
            selected = true;
        } else {
            selected = false;
        }

        item.selected = selected;
        item.recommended = selected;
        item.remark = cacheFile.remark;
        item.description = cacheFile.description;
        item.detail = cacheFile.detail;
        item.kind = cacheFile.kind;
        item.directory = file.isDirectory();
        item.id = cacheFile.id;
        long[] measured = FileSizeUtils.measure(file, 20);
        item.fileCount = (int) measured[0];
        item.size = measured[1];
        this.appTrashBytes += item.size;
        return item;
    }

    private List<String> loadPaths() {
        return (new FileScanner()).getPaths(this.context);
    }

    /**
     * Replaces each entry of paths in place with its hash. originalPaths maps each hash back to
     * the normalized path.
     */
    private Map<String, PathRecords> buildSearchMap(List<String> paths) {
        this.loadRules();
        this.originalPaths = new HashMap<>(paths.size());

        for (int i = 0; i < paths.size(); ++i) {
            String normalized = PathUtils.normalize(paths.get(i));
            String hashed = PathHasher.hash(normalized);
            paths.set(i, hashed);
            this.originalPaths.put(hashed, normalized);
        }

        EntryMatcher matcher = EntryMatcher.getInstance();
        List<String> storagePaths = FileSizeUtils.getStoragePaths();
        // This hashes the list returned by getStoragePaths in place, so ExcludeFilter and
        // loadFileRules below receive hashes. The call must stay before them.
        this.indexPackageNames(storagePaths);
        this.ruleFilter = new ExcludeFilter(storagePaths);
        this.fileRules = matcher.loadFileRules(storagePaths, this.maxDepth);
        return matcher.match(paths, this.maxDepth, this.originalPaths);
    }

    /**
     * Maps the hash of each lowercased name to the name as given. A null or empty list is left
     * alone.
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
     * Exclusion lists are loaded once per scanner and reused on later scans.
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
     * Whole-path comparison, ignoring case.
     */
    private boolean isExcludedPath(String path) {
        if (this.excludedPaths != null && path != null) {
            for (PathRule rule : this.excludedPaths) {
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
     * Compares the path with the first segment of each rule, ignoring case.
     */
    private boolean isExcludedDir(String path) {
        if (this.excludedDirs != null && path != null) {
            for (PathRule rule : this.excludedDirs) {
                if (PathUtils.firstSegment(rule.path).equalsIgnoreCase(path)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void accumulateSize(File file, ScanGroup group) {
        long[] measured = FileSizeUtils.measure(file, 3);
        group.fileCount += measured[0];
        group.size += measured[1];
    }

    /**
     * Sizes found here are added to appTrashBytes. With no pending paths the scan ends here
     * through finishScan.
     */
    private void collectLeftovers(int progress) {
        if (this.pendingPaths != null && !this.pendingPaths.isEmpty()) {
            HashSet<String> matched = new HashSet<>();
            for (String root : this.storageRoots) {
                this.appTrashBytes += this.scanDirectory(root, matched);
            }

            // Pending paths not covered by any rule match are left for the cloud lookup.
            for (String pending : this.pendingPaths) {
                boolean covered = false;
                for (String path : matched) {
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
            this.listener.reportProgress(progress, null);
            this.fileGroups.clear();
        } else {
            this.finishScan(progress);
        }
    }

    /**
     * The name must match the whole pattern, not just part of it. An invalid pattern throws
     * IllegalArgumentException, which is not caught within this class. The pattern is compiled on
     * every call.
     */
    private boolean matchesRegex(String input, String regex) {
        Pattern pattern = null;

        try {
            pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
        }

        if (pattern == null) {
            throw new IllegalArgumentException("z.m:\"" + regex + "\".");
        }

        Matcher matcher = pattern.matcher(input);
        return matcher != null && matcher.matches();
    }

    /**
     * Each segment key is tested as a regex against the name. One name can collect groups from
     * several keys.
     */
    private List<ScanGroup> findMatchingGroups(String name, Map<String, List<ScanGroup>> groupsByPattern) {
        List<ScanGroup> result = new ArrayList<>();
        for (Map.Entry<String, List<ScanGroup>> entry : groupsByPattern.entrySet()) {
            String pattern = entry.getKey();
            List<ScanGroup> groups = entry.getValue();
            if (this.matchesRegex(name, pattern)) {
                result.addAll(groups);
            }
        }

        return result;
    }

    /**
     * Walks down from dir one rule segment per level. For example, the pattern "/cache/.*" becomes
     * ["cache", ".*"]. Children of dir are tested against "cache" at level 0, their children
     * against ".*" at level 1, and at level 2 the group records and sizes that directory.
     */
    private void distributeByLevel(File dir, List<ScanGroup> groups, int level) {
        if (!this.stopped) {
            Map<String, List<ScanGroup>> groupsByPattern = new HashMap<>();

            for (ScanGroup group : groups) {
                // Segments are split once per group, with the leading slash removed, and reused on
                // deeper levels.
                if (group.segments == null) {
                    String pattern = group.entry.pattern;
                    group.segments = (pattern.startsWith("/") ? pattern.substring(1) : pattern).split("/");
                }

                // The group's pattern is fully consumed, so this directory is a match.
                if (group.segments.length <= level) {
                    group.matchedPaths.add(dir.getAbsolutePath());
                    this.accumulateSize(dir, group);
                } else {
                    String segment = group.segments[level];
                    List<ScanGroup> list;
                    if (groupsByPattern.containsKey(segment)) {
                        list = groupsByPattern.get(segment);
                    } else {
                        list = new ArrayList<>();
                        groupsByPattern.put(segment, list);
                    }

                    list.add(group);
                }
            }

            // Only children matching some segment are descended into, so unmatched branches are
            // never listed.
            String[] children = FileSizeUtils.listChildren(dir);
            if (children != null && children.length != 0) {
                for (String child : children) {
                    List<ScanGroup> matching = this.findMatchingGroups(child, groupsByPattern);
                    if (!matching.isEmpty()) {
                        this.distributeByLevel(new File(dir, child), matching, level + 1);
                    }
                }
            }
        }
    }

    /**
     * Builds one grouped item per rule group. Its path is the base directory, and paths lists
     * every matched location.
     */
    private long addPackageItem(File file, ScanGroup group) {
        String packageName = this.packageNames.get(group.entry.packageHash);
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
        item.appName = label;
        item.category = ScanResult.APP_TRASH_FILE;
        item.path = file.getAbsolutePath();
        item.packageName = packageName;
        item.id = group.entry.id;
        item.type = group.entry.type;
        boolean selected;
        if (item.type == 1) {
            selected = true;
        } else {
            selected = false;
        }

        item.selected = selected;
        item.recommended = selected;
        item.description = group.entry.description;
        item.detail = group.entry.detail;
        item.kind = group.entry.kind;
        item.directory = true;
        item.size = group.size;
        item.fileCount = (int) group.fileCount;
        item.grouped = true;
        item.paths = group.matchedPaths;
        // After a stop the item is not stored, but its size is still returned.
        if (!this.stopped) {
            this.store.add(ScanResult.APP_TRASH_FILE, item);
        }

        return item.size;
    }

    /**
     * Returns the bytes reported for this root. After a stop it returns the partial total.
     */
    private long scanDirectory(String root, Set<String> matchedPaths) {
        Map<File, List<ScanGroup>> groups = new HashMap<>();
        if (this.fileRules != null) {
            for (TrashEntry entry : this.fileRules) {
                if (this.stopped) {
                    return 0L;
                }

                File file = new File(root, entry.path);
                if (file.exists()) {
                    // Rules that share a base directory share one walk, because they are keyed by
                    // File.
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
            this.distributeByLevel(dir, list, 0);
            for (ScanGroup group : list) {
                if (this.stopped) {
                    return total;
                }

                // Matched paths are recorded relative to the root in lower case, even for empty
                // groups, so they still count as covering pending paths.
                for (String path : group.matchedPaths) {
                    matchedPaths.add(path.substring(root.length()).toLowerCase());
                }

                // Only groups with both a non-zero size and a non-zero file count become items.
                if (group.size != 0L && group.fileCount != 0L) {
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
