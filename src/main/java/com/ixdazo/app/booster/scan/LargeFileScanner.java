/*
 * Finds large files through MediaStore's external files table and stores them as LARGE_FILE items,
 * largest first. queryLargeFiles keeps only rows with a path, a known MIME type that is neither
 * video nor image, and a file that still exists, summing their sizes. On every exit it reports the
 * whole share and the total.
 */
package com.ixdazo.app.booster.scan;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.FileItem;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.ixdazo.app.booster.util.MimeTypeUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public class LargeFileScanner extends ProgressTask
{
  private Context context;

  public LargeFileScanner(Context context, CleanHandler handler)
  {
    super(context, handler);
    this.context = context;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void queryLargeFiles(int progress)
  {
    Cursor cursor = null;
    long total = 0L;
    try
    {
      cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[] {
        "_data", "_size", "_id"
      }, "_size >= 10485760", null, null);
      if(cursor == null || cursor.getCount() == 0)
        return;
      while(cursor.moveToNext())
      {
        // A stop skips the sort, but finally still reports the share and the total gathered so
        // far.
        if(stopped)
          return;
        String path = cursor.getString(0);
        if(TextUtils.isEmpty(path))
          continue;
        String mimeType = MimeTypeUtils.getMimeType(path);
        if(TextUtils.isEmpty(mimeType) || mimeType.startsWith("video") || mimeType.startsWith("image"))
          continue;
        long size = cursor.getLong(1);
        long id = cursor.getLong(2);
        File file = new File(path);
        if(file.exists())
        {
          // total counts the file even if a stop keeps addFile from storing it.
          total += size;
          addFile(file, path, size, id);
        }
      }
      Collections.sort(store.getItems(ScanResult.LARGE_FILE), new Comparator()
      {

        @Override
        public int compare(Object lhs, Object rhs)
        {
          return compareBySize((ScanItem)lhs, (ScanItem)rhs);
        }

        // Sorts descending: lhs 20 MiB against rhs 50 MiB gives 1, placing 50 MiB first; equal
        // sizes give 0.
        public int compareBySize(ScanItem lhs, ScanItem rhs)
        {
          if(lhs.size < rhs.size)
            return 1;
          return ((lhs.size <= rhs.size) ? 0 : -1);
        }
      });
    }
    catch(Exception exception)
    {
      // a failed query ends the scan with what was found so far
    }
    finally
    {
      // Runs on every exit, including a null or empty cursor, a stop or an exception.
      handler.reportProgress(progress, null);
      handler.reportSize(ScanResult.LARGE_FILE, total);
      if(cursor != null)
        cursor.close();
    }
  }

  /**
   * Items start unselected and uncleaned as a single file, and are stored only if no stop has
   * arrived.
   */
  private void addFile(File file, String path, long size, long id)
  {
    FileItem item = new FileItem();
    item.id = id;
    item.type = ScanResult.LARGE_FILE;
    item.name = file.getName();
    item.lastModified = file.lastModified();
    item.category = MimeTypeUtils.getFileCategory(item.name);
    item.path = path;
    item.count = 1;
    item.size = size;
    item.selected = false;
    item.cleaned = false;
    if(!stopped)
      store.addItem(ScanResult.LARGE_FILE, item);
  }

  @Override
  public void onProgress(int progress)
  {
    if(!running)
    {
      running = true;
      queryLargeFiles(progress);
      running = false;
    }
  }
}
