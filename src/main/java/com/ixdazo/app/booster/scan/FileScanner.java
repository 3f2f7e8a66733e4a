/*
 * Walks each storage root handed over by the handler, looking for .apk files, and adds what it
 * finds to the APK_FILE total and the store. For each root, scanRoot builds one pass per rule
 * folder that exists there plus a last pass over the whole root, and splits its progress share
 * among them. scanDir walks each pass recursively, limiting depth, files checked per folder and
 * how many empty subfolders it passes through, and splits its share among the children. Files go
 * through matchFile, which tries the matcher that hit last first. onProgress runs the scan and
 * then reports the totals.
 */
package com.ixdazo.app.booster.scan;

import android.content.Context;

import com.ixdazo.app.booster.clean.apk.FileEntry;
import com.ixdazo.app.booster.clean.apk.FileEntryCache;
import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.ixdazo.app.booster.clean.util.FileSizeUtils;
import com.ixdazo.app.booster.util.ScanFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileScanner extends ProgressTask
{
  /**
   * Root of the pass in progress, set by scanRoot; ApkMatcher joins skipDirs to it.
   */
  private String rootPath;
  private final ArrayList<ScanResult> fileTypes = new ArrayList();
  /**
   * Running byte total per requested type; recordApk adds to the APK_FILE entry.
   */
  private final Map<ScanResult, Long> sizes = new HashMap();
  private ArrayList<FileMatcher> matchers = new ArrayList();
  private final String[] sdCardRoots;
  /**
   * Matcher that accepted the last match, tried first by matchFile.
   */
  private FileMatcher currentMatcher = null;
  private long dirCount = 0;
  /**
   * Folder names joined to the current root; an .apk under any of them is not recorded.
   */
  public static final String[] skipDirs = { ".android_secure", "openrecovery", "titaniumbackup", "titaniumbackup", "androidOptimizer/systembackup/" };
  /**
   * Relative folders given to each root's whole-root pass, which skips a folder whose relative
   * path equals one of them.
   */
  private String[] junkDirs = { "/dcim", "/android/data", "/tencent", "/download", "/bluetooth", "/games/com.mojang/minecraftworlds", "/baidu/searchbox/books", "/baidu/flyflow/novel", "/cloudagent/cache/dropbox", "/tapatalk4/cache/longterm", "/cloudagent/cache/root", "/baidu/appSearch", "/.thumbnails" };
  /**
   * Extra passes with paths relative to a storage root; a rule runs under a root only if its
   * folder exists there, and always before the whole-root pass.
   */
  private ScanOptions[] rules = { new ScanOptions("/.android_msg/update/msg/apk", 1), new ScanOptions("/android/data", 2, Integer.MAX_VALUE, Integer.MAX_VALUE), new ScanOptions("/binco/download/dn-android.qbox.me/android/soft", 1), new ScanOptions("/center.com.eg.android.AlipayGphone/cmd/download", 1), new ScanOptions("/download", 3, Integer.MAX_VALUE, Integer.MAX_VALUE), new ScanOptions("/bluetooth", 3, Integer.MAX_VALUE, Integer.MAX_VALUE), new ScanOptions("/htcmarket/app/data/apk", 3), new ScanOptions("/htcmarket/app/data/apk/003/002/001", 1), new ScanOptions("/lesyncDownload/data/com.lenovo.leos.cloud.sync/apps/SUSDownload", 1), new ScanOptions("/PandaHome2/myphone/mybackup/app"), new ScanOptions("/sina/weibo/SinaAppMarket/apk", 1), new ScanOptions("/system/apk/common/apk", 1), new ScanOptions("/system/apk/ru/apk", 1), new ScanOptions("/tencent", 3), new ScanOptions("/tencent/opensdk/logs", 10), new ScanOptions("/games/com.mojang/minecraftworlds", 10), new ScanOptions("/tencent/cloudsdk/logs", 10), new ScanOptions("/tencent/wns/logs", 10), new ScanOptions("/tencent/tmassistantsdk/download", 2), new ScanOptions("/tencent/qqhd/plugin/market/apk", 1), new ScanOptions("/tencent/msflogs/com/tencent/mobileqq", 1), new ScanOptions("/android/data/com.linecorp.lgrgs/cache", 6), new ScanOptions("/android/data/com.linecorp.lgstage/cache", 6), new ScanOptions("/android/data/cn.wps.moffice_eng/.cache", 6), new ScanOptions("/baidu/searchbox/books", 10), new ScanOptions("/baidu/flyflow/novel", 10), new ScanOptions("/cloudagent/cache/dropbox", 10), new ScanOptions("/tapatalk4/cache/longterm", 10), new ScanOptions("/cloudagent/cache/root", 10), new ScanOptions("/baidu/appSearch/downloads", 1) };

  /**
   * Throws when the handler gives no roots or no types. Every type starts at 0 in sizes; only
   * APK_FILE adds a matcher, so without it scanRoots skips the walk. A type listed twice appears
   * twice in fileTypes and, for APK_FILE, adds a second ApkMatcher.
   */
  public FileScanner(Context context, CleanHandler handler, ScanResult[] types)
  {
    super(context, handler);
    this.sdCardRoots = handler.getPaths();
    if ((this.sdCardRoots == null) || (this.sdCardRoots.length == 0))
      throw new IllegalArgumentException("没SD卡，不扫了");
    if ((types == null) || (types.length == 0))
      throw new IllegalArgumentException("未传入合适类型");
    int count = types.length;
    for (int j = 0; j < count; j++)
    {
      ScanResult type = types[j];
      this.fileTypes.add(type);
      if (ScanResult.APK_FILE == type)
        this.matchers.add(new ApkMatcher());
      this.sizes.put(type, Long.valueOf(0L));
    }
  }

  /**
   * rootPath is set first because ApkMatcher resolves skipDirs against it. Each pass gets a share
   * from allocateShare over the pass count and starts at depth 1 with path checks on.
   */
  private void scanRoot(String root, int progress)
  {
    this.rootPath = root;
    ArrayList<ScanOptions> passes = new ArrayList<>();
    // The whole-root pass is marked fullTopLevel, which in scanDir lifts the file limit and
    // descends into every folder at its top level.
    ScanOptions wholeRoot = new ScanOptions(root, 4, 30, 15);
    wholeRoot.setFullTopLevel(true);
    String[] dirs = this.junkDirs;
    int count = dirs.length;
    for (int j = 0; j < count; j++)
    {
      String path = root + dirs[j];
      // Listed as relative paths, the form scanDir compares them in.
      if (new File(path).exists())
        wholeRoot.addPath(dirs[j]);
    }
    for (int k = 0; k < this.rules.length; k++)
    {
      ScanOptions options = this.rules[k].copy();
      // Rule paths are relative, so each is joined to this root before the existence check.
      options.path = (root + options.path);
      if (new File(options.path).exists())
        passes.add(options);
    }
    passes.add(wholeRoot);
    int passCount = passes.size();
    for (int n = 0; n < passCount; n++)
    {
      int share = allocateShare(progress, n, passCount);
      ScanOptions pass = passes.get(n);
      scanDir(pass, new ScanFile(pass.path), 1, share, true);
    }
  }

  private void scanRoots(int progress)
  {
    // A stop before starting reports nothing at all.
    if (this.stopped)
      return;
    // With storage unmounted, the current totals of every type and the whole share are reported at
    // once, without a walk.
    if (!FileSizeUtils.isMounted(this.sdCardRoots))
    {
      Iterator<ScanResult> iterator = this.fileTypes.iterator();
      while (iterator.hasNext())
      {
        ScanResult type = iterator.next();
        this.handler.reportSize(type, this.sizes.get(type).longValue());
      }
      this.handler.reportProgress(progress, null);
      return;
    }
    // No matcher means APK_FILE was not requested: the share is reported at once and each of the
    // four file types reports 0.
    if (this.matchers.size() == 0)
    {
      this.handler.reportProgress(progress, null);
      Iterator<ScanResult> iterator = this.fileTypes.iterator();
      while (iterator.hasNext())
      {
        ScanResult type = iterator.next();
        if ((type == ScanResult.APK_FILE) || (type == ScanResult.LARGE_FILE) || (type == ScanResult.LOG_FILE) || (type == ScanResult.TEMP_FILE))
          this.handler.reportSize(type, 0L);
      }
      return;
    }
    int length = this.sdCardRoots.length;
    if (length == 0)
      this.handler.reportProgress(progress, null);
    // distributeProgress yields one share per root, read here by the same index as sdCardRoots.
    int[] shares = distributeProgress(null, this.sdCardRoots, progress);
    for (int i = 0; i < length; i++)
      scanRoot(this.sdCardRoots[i], shares[i]);
  }

  /**
   * Returns true only for a folder with no children or whose listing fails; every other case,
   * including stops and skips, returns false. The whole share is reported by the time it returns,
   * except after a stop inside the child loop.
   */
  private boolean scanDir(ScanOptions options, File file, int depth, int progress, boolean checkPaths)
  {
    String relativePath = FileSizeUtils.toRelativePath(file.getAbsolutePath(), this.sdCardRoots);
    if (this.stopped)
    {
      this.handler.reportProgress(progress, file.getAbsolutePath());
      return false;
    }
    if (file.isDirectory())
    {
      // Folders deeper than maxDepth are not opened, but their share is still reported.
      if (depth > options.maxDepth)
      {
        this.handler.reportProgress(progress, file.getAbsolutePath());
        return false;
      }
      // While on the way to one of the listed folders, keep narrowing; the listed folder itself is skipped here
      boolean leadsToPath = false;
      if (checkPaths)
      {
        Iterator<String> iterator = options.paths.iterator();
        while (iterator.hasNext())
        {
          String path = iterator.next();
          // A listed path that begins with this folder's path means the folder is on the way to
          // it, e.g. listed /android/data at folder /android; leadsToPath becomes the children's
          // checkPaths, so a subtree off every route stops checking.
          if (path.startsWith(relativePath))
          {
            if (path.equals(relativePath))
            {
              this.handler.reportProgress(progress, file.getAbsolutePath());
              return false;
            }
            leadsToPath = true;
            break;
          }
        }
      }
      this.dirCount = (1L + this.dirCount);
      File[] children = file.listFiles();
      // If maxItems is 30, a folder of 100 files checks only the first 30 in listFiles order,
      // unless a match lifts the limit.
      int fileLimit = options.maxItems;
      if ((options.fullTopLevel) && (depth == 1))
        fileLimit = Integer.MAX_VALUE;
      if ((children == null) || (children.length <= 0))
      {
        this.handler.reportProgress(progress, file.getAbsolutePath());
        return true;
      }
      int childCount = children.length;
      // unreported is the share not yet reported; files past the limit and folders not descended
      // into never subtract from it.
      int unreported = progress;
      // emptyDirs counts child folders whose scanDir returned true; once it reaches minItems, no
      // more subfolders are opened, except at depth 1 of a fullTopLevel pass.
      int emptyDirs = 0;
      int fileCount = 0;
      for (int index = 0; index < childCount; index++)
      {
        // Returning here skips the report of the remaining share.
        if (this.stopped)
          return false;
        int share = allocateShare(progress, index, childCount);
        File child = children[index];
        if ((child.isFile()) && (fileCount < fileLimit))
        {
          // once a file matched, the rest of this folder is scanned without a file limit
          if (matchFile(child))
            fileLimit = Integer.MAX_VALUE;
          this.handler.reportProgress(share, child.getAbsolutePath());
          unreported -= share;
          fileCount++;
        }
        else if ((child.isDirectory()) && ((emptyDirs < options.minItems) || ((depth == 1) && (options.fullTopLevel))))
        {
          if (scanDir(options, children[index], 1 + depth, share, leadsToPath))
            emptyDirs++;
          unreported -= share;
        }
      }
      // Whatever share was not passed on is reported in one call, labelled with the last child's
      // path.
      if (unreported > 0)
        this.handler.reportProgress(unreported, children[(childCount - 1)].getAbsolutePath());
    }
    else
    {
      // Reached only when a pass's own path is a file, since the loop recurses only into folders.
      matchFile(file);
      this.handler.reportProgress(progress, file.getAbsolutePath());
    }
    return false;
  }

  /**
   * Tries the last matching matcher first, then the rest in order, and remembers whichever hits.
   * Matchers record as they match, so a later matcher sees a file only if earlier ones declined
   * it.
   */
  private boolean matchFile(File file)
  {
    if ((this.currentMatcher != null) && (this.currentMatcher.matches(file)))
      return true;
    for (int i = 0; i < this.matchers.size(); i++)
    {
      FileMatcher matcher = this.matchers.get(i);
      if ((matcher != this.currentMatcher) && (matcher.matches(file)))
      {
        this.currentMatcher = matcher;
        return true;
      }
    }
    return false;
  }

  /**
   * No cache entry or no item gives false with nothing recorded. The size and item are added only
   * if no stop arrived; the APK_FILE key in sizes exists because only ApkMatcher calls this, and
   * the constructor adds it only for APK_FILE.
   */
  private boolean recordApk(String path)
  {
    if (this.stopped)
      return false;
    ScanItem item = null;
    FileEntry entry = FileEntryCache.getInstance().getEntry(path);
    if (entry != null)
      item = entry.toCleanItem();
    if (item == null)
      return false;
    if (!this.stopped)
    {
      this.sizes.put(ScanResult.APK_FILE, Long.valueOf(this.sizes.get(ScanResult.APK_FILE).longValue() + item.size));
      this.store.addItem(ScanResult.APK_FILE, item);
    }
    return true;
  }

  /**
   * Runs the whole scan in this call, then reports the totals of the requested APK, large, log and
   * temp types; after an unmounted return these are reported a second time.
   */
  @Override
  public void onProgress(int progress)
  {
    scanRoots(progress);
    Iterator iterator = this.fileTypes.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      ScanResult type = (ScanResult)iterator.next();
      if ((type == ScanResult.APK_FILE) || (type == ScanResult.LARGE_FILE) || (type == ScanResult.LOG_FILE) || (type == ScanResult.TEMP_FILE))
        this.handler.reportSize(type, this.sizes.get(type).longValue());
    }
  }

  /**
   * matches may record the file as well as answer; a true result lifts scanDir's file limit for
   * that folder.
   */
  private abstract class FileMatcher
  {
    private FileMatcher()
    {
    }

    abstract boolean matches(File file);
  }

  private final class ApkMatcher extends FileMatcher
  {
    private ApkMatcher()
    {
      super();
    }

    @Override
    boolean matches(File file)
    {
      // Any path ending in lowercase .apk that does not start with rootPath joined to a skipDirs
      // entry is recorded and counts as a match, even if recordApk stores nothing. With rootPath
      // /sdcard, /sdcard/openrecovery/a.apk is skipped.
      String path = file.getAbsolutePath();
      if (path.endsWith(".apk"))
      {
        for (String skipDir : FileScanner.skipDirs)
        {
          if (path.startsWith(new File(FileScanner.this.rootPath, skipDir).getAbsolutePath()))
            return false;
        }
        FileScanner.this.recordApk(path);
        return true;
      }
      return false;
    }
  }
}
