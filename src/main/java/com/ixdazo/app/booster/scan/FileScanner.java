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

/**
 * Scans every storage root for the requested result types; only APK_FILE gets a matcher, so it is
 * the only total that can grow here.
 */
public class FileScanner extends ProgressTask
{
  private String rootPath;
  private final ArrayList<ScanResult> fileTypes = new ArrayList();
  /**
   * Every requested type starts at 0 here, so the later get(...).longValue() calls never unbox
   * null for a requested type.
   */
  private final Map<ScanResult, Long> sizes = new HashMap();
  private ArrayList<FileMatcher> matchers = new ArrayList();
  private final String[] sdCardRoots;
  private FileMatcher currentMatcher = null;
  private long dirCount = 0;
  public static final String[] skipDirs = { ".android_secure", "openrecovery", "titaniumbackup", "titaniumbackup", "androidOptimizer/systembackup/" };
  private String[] junkDirs = { "/dcim", "/android/data", "/tencent", "/download", "/bluetooth", "/games/com.mojang/minecraftworlds", "/baidu/searchbox/books", "/baidu/flyflow/novel", "/cloudagent/cache/dropbox", "/tapatalk4/cache/longterm", "/cloudagent/cache/root", "/baidu/appSearch", "/.thumbnails" };
  /**
   * Rule paths are relative to a storage root; scanRoot works on copies, so these templates keep
   * their relative paths across roots.
   */
  private ScanOptions[] rules = { new ScanOptions("/.android_msg/update/msg/apk", 1), new ScanOptions("/android/data", 2, 2147483647, 2147483647), new ScanOptions("/binco/download/dn-android.qbox.me/android/soft", 1), new ScanOptions("/center.com.eg.android.AlipayGphone/cmd/download", 1), new ScanOptions("/download", 3, 2147483647, 2147483647), new ScanOptions("/bluetooth", 3, 2147483647, 2147483647), new ScanOptions("/htcmarket/app/data/apk", 3), new ScanOptions("/htcmarket/app/data/apk/003/002/001", 1), new ScanOptions("/lesyncDownload/data/com.lenovo.leos.cloud.sync/apps/SUSDownload", 1), new ScanOptions("/PandaHome2/myphone/mybackup/app"), new ScanOptions("/sina/weibo/SinaAppMarket/apk", 1), new ScanOptions("/system/apk/common/apk", 1), new ScanOptions("/system/apk/ru/apk", 1), new ScanOptions("/tencent", 3), new ScanOptions("/tencent/opensdk/logs", 10), new ScanOptions("/games/com.mojang/minecraftworlds", 10), new ScanOptions("/tencent/cloudsdk/logs", 10), new ScanOptions("/tencent/wns/logs", 10), new ScanOptions("/tencent/tmassistantsdk/download", 2), new ScanOptions("/tencent/qqhd/plugin/market/apk", 1), new ScanOptions("/tencent/msflogs/com/tencent/mobileqq", 1), new ScanOptions("/android/data/com.linecorp.lgrgs/cache", 6), new ScanOptions("/android/data/com.linecorp.lgstage/cache", 6), new ScanOptions("/android/data/cn.wps.moffice_eng/.cache", 6), new ScanOptions("/baidu/searchbox/books", 10), new ScanOptions("/baidu/flyflow/novel", 10), new ScanOptions("/cloudagent/cache/dropbox", 10), new ScanOptions("/tapatalk4/cache/longterm", 10), new ScanOptions("/cloudagent/cache/root", 10), new ScanOptions("/baidu/appSearch/downloads", 1) };

  /**
   * Throws IllegalArgumentException when the handler has no storage roots or when no result types
   * are given.
   */
  public FileScanner(Context paramContext, CleanHandler paramCleanHandler, ScanResult[] paramArrayOfScanResult)
  {
    super(paramContext, paramCleanHandler);
    this.sdCardRoots = paramCleanHandler.getPaths();
    if ((this.sdCardRoots == null) || (this.sdCardRoots.length == 0))
      throw new IllegalArgumentException("没SD卡，不扫了");
    if ((paramArrayOfScanResult == null) || (paramArrayOfScanResult.length == 0))
      throw new IllegalArgumentException("未传入合适类型");
    int i = paramArrayOfScanResult.length;
    for (int j = 0; j < i; j++)
    {
      ScanResult localScanResult = paramArrayOfScanResult[j];
      this.fileTypes.add(localScanResult);
      if (ScanResult.APK_FILE == localScanResult)
        this.matchers.add(new ApkMatcher());
      this.sizes.put(localScanResult, Long.valueOf(0L));
    }
  }

  private void scanRoot(String paramString, int paramInt)
  {
    this.rootPath = paramString;
    ArrayList<ScanOptions> localArrayList2 = new ArrayList<>();
    // The whole-root pass is marked cancelled, which in scanDir lifts the file limit and descends
    // into every folder at its top level.
    ScanOptions localScanOptions = new ScanOptions(paramString, 4, 30, 15);
    localScanOptions.setCancelled(true);
    String[] arrayOfString = this.junkDirs;
    int i = arrayOfString.length;
    for (int j = 0; j < i; j++)
    {
      String str = paramString + arrayOfString[j];
      // Listed as relative paths, the form scanDir compares them in.
      if (new File(str).exists())
        localScanOptions.addPath(arrayOfString[j]);
    }
    for (int k = 0; k < this.rules.length; k++)
    {
      ScanOptions localScanOptions1 = this.rules[k].copy();
      localScanOptions1.path = (paramString + localScanOptions1.path);
      if (new File(localScanOptions1.path).exists())
        localArrayList2.add(localScanOptions1);
    }
    // The whole-root pass is added after all existing rule folders, so it always runs last for
    // this root.
    localArrayList2.add(localScanOptions);
    int m = localArrayList2.size();
    for (int n = 0; n < m; n++)
    {
      // This root's progress share is split across the passes, one slice per pass.
      int i1 = allocateShare(paramInt, n, m);
      ScanOptions localScanOptions2 = localArrayList2.get(n);
      scanDir(localScanOptions2, new ScanFile(localScanOptions2.path), 1, i1, true);
    }
  }

  /**
   * A stopped scan returns without reporting anything here.
   */
  private void scanRoots(int paramInt)
  {
    if (this.stopped)
      return;
    // With storage unmounted, the current totals and the full share are reported and nothing is
    // walked.
    if (!FileSizeUtils.isMounted(this.sdCardRoots))
    {
      Iterator<ScanResult> localIterator3 = this.fileTypes.iterator();
      while (localIterator3.hasNext())
      {
        ScanResult localScanResult3 = localIterator3.next();
        this.handler.reportSize(localScanResult3, this.sizes.get(localScanResult3).longValue());
      }
      this.handler.reportProgress(paramInt, null);
      return;
    }
    // Without a matcher (APK_FILE not requested), the share is reported at once and the four file
    // results are reported as 0.
    if (this.matchers.size() == 0)
    {
      this.handler.reportProgress(paramInt, null);
      Iterator<ScanResult> localIterator2 = this.fileTypes.iterator();
      while (localIterator2.hasNext())
      {
        ScanResult localScanResult2 = localIterator2.next();
        if ((localScanResult2 == ScanResult.APK_FILE) || (localScanResult2 == ScanResult.LARGE_FILE) || (localScanResult2 == ScanResult.LOG_FILE) || (localScanResult2 == ScanResult.TEMP_FILE))
          this.handler.reportSize(localScanResult2, 0L);
      }
      return;
    }
    int length = this.sdCardRoots.length;
    if (length == 0)
      this.handler.reportProgress(paramInt, null);
    // Each root gets its own part of the share, in the same order as sdCardRoots.
    int[] arrayOfInt = distributeProgress(null, this.sdCardRoots, paramInt);
    for (int i = 0; i < length; i++)
      scanRoot(this.sdCardRoots[i], arrayOfInt[i]);
  }

  /**
   * The third argument is the depth, starting at 1; the last one says whether the listed folders
   * of the options still need checking. Returns true only for a folder that is empty or cannot be
   * listed.
   */
  private boolean scanDir(ScanOptions paramScanOptions, File paramFile, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    String str = FileSizeUtils.toRelativePath(paramFile.getAbsolutePath(), this.sdCardRoots);
    if (this.stopped)
    {
      this.handler.reportProgress(paramInt2, paramFile.getAbsolutePath());
      return false;
    }
    if (paramFile.isDirectory())
    {
      // Folders deeper than mode are not opened, but their share is still reported.
      if (paramInt1 > paramScanOptions.mode)
      {
        this.handler.reportProgress(paramInt2, paramFile.getAbsolutePath());
        return false;
      }
      // While on the way to one of the listed folders, keep narrowing; the listed folder itself is skipped here
      boolean bool3 = false;
      if (paramBoolean)
      {
        Iterator<String> localIterator = paramScanOptions.paths.iterator();
        while (localIterator.hasNext())
        {
          String path = localIterator.next();
          if (path.startsWith(str))
          {
            if (path.equals(str))
            {
              this.handler.reportProgress(paramInt2, paramFile.getAbsolutePath());
              return false;
            }
            bool3 = true;
            break;
          }
        }
      }
      this.dirCount = (1L + this.dirCount);
      File[] arrayOfFile = paramFile.listFiles();
      int i = paramScanOptions.maxItems;
      if ((paramScanOptions.cancelled) && (paramInt1 == 1))
        i = 2147483647;
      // listFiles() returns null for an unreadable folder; it is treated like an empty one.
      if ((arrayOfFile == null) || (arrayOfFile.length <= 0))
      {
        this.handler.reportProgress(paramInt2, paramFile.getAbsolutePath());
        return true;
      }
      int j = arrayOfFile.length;
      // m tracks the share not yet reported; files past the limit and folders not descended into
      // never subtract from it.
      int m = paramInt2;
      int i1 = 0;
      int n = 0;
      for (int i2 = 0; i2 < j; i2++)
      {
        if (this.stopped)
          return false;
        int i3 = allocateShare(paramInt2, i2, j);
        File localFile = arrayOfFile[i2];
        if ((localFile.isFile()) && (n < i))
        {
          // once a file matched, the rest of this folder is scanned without a file limit
          if (matchFile(localFile))
            i = 2147483647;
          this.handler.reportProgress(i3, localFile.getAbsolutePath());
          m -= i3;
          n++;
        }
        else if ((localFile.isDirectory()) && ((i1 < paramScanOptions.minItems) || ((paramInt1 == 1) && (paramScanOptions.cancelled))))
        {
          // Listed-folder checks continue only below folders that lead to a listed folder; other
          // branches drop them.
          if (scanDir(paramScanOptions, arrayOfFile[i2], 1 + paramInt1, i3, bool3))
            i1++;
          m -= i3;
        }
      }
      // Reports the share left over from skipped entries, so the folder always accounts for its
      // whole slice.
      if (m > 0)
        this.handler.reportProgress(m, arrayOfFile[(j - 1)].getAbsolutePath());
    }
    else
    {
      matchFile(paramFile);
      this.handler.reportProgress(paramInt2, paramFile.getAbsolutePath());
    }
    return false;
  }

  /**
   * Tries the last successful matcher first, then the others, and remembers whichever one hits.
   */
  private boolean matchFile(File paramFile)
  {
    File localFile = paramFile;
    if ((this.currentMatcher != null) && (this.currentMatcher.matches(localFile)))
      return true;
    for (int i = 0; i < this.matchers.size(); i++)
    {
      FileMatcher localFileMatcher = this.matchers.get(i);
      if ((localFileMatcher != this.currentMatcher) && (localFileMatcher.matches(localFile)))
      {
        this.currentMatcher = localFileMatcher;
        return true;
      }
    }
    return false;
  }

  /**
   * Adds an item only when the cache has an entry for the path that converts to an item; no item
   * is added once stopped.
   */
  private boolean recordApk(String paramString)
  {
    if (this.stopped)
      return false;
    ScanItem localTrashItem = null;
    FileEntry localFileEntry = FileEntryCache.getInstance().getEntry(paramString);
    if (localFileEntry != null)
      localTrashItem = localFileEntry.toCleanItem();
    if (localTrashItem == null)
      return false;
    if (!this.stopped)
    {
      this.sizes.put(ScanResult.APK_FILE, Long.valueOf(this.sizes.get(ScanResult.APK_FILE).longValue() + localTrashItem.size));
      this.store.addItem(ScanResult.APK_FILE, localTrashItem);
    }
    return true;
  }

  /**
   * Runs the full scan, then reports the final totals of the four file results that were
   * requested.
   */
  @Override
  public void onProgress(int paramInt)
  {
    scanRoots(paramInt);
    Iterator localIterator = this.fileTypes.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      ScanResult localScanResult = (ScanResult)localIterator.next();
      if ((localScanResult == ScanResult.APK_FILE) || (localScanResult == ScanResult.LARGE_FILE) || (localScanResult == ScanResult.LOG_FILE) || (localScanResult == ScanResult.TEMP_FILE))
        this.handler.reportSize(localScanResult, ((Long)this.sizes.get(localScanResult)).longValue());
    }
  }

  private abstract class FileMatcher
  {
    private FileMatcher()
    {
    }

    abstract boolean matches(File paramFile);
  }

  private final class ApkMatcher extends FileMatcher
  {
    private ApkMatcher()
    {
      super();
    }

    @Override
    boolean matches(File paramFile)
    {
      String str = paramFile.getAbsolutePath();
      if (str.endsWith(".apk"))
      {
        for (String skipDir : FileScanner.skipDirs)
        {
          if (str.startsWith(new File(FileScanner.this.rootPath, skipDir).getAbsolutePath()))
            return false;
        }
        // A match counts even when recordApk finds nothing to add.
        FileScanner.this.recordApk(str);
        return true;
      }
      return false;
    }
  }
}
