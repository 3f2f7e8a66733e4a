package com.ixdazo.app.booster.scan;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.FileItem;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.ixdazo.app.booster.util.MimeTypeUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists files of at least 10 MiB from MediaStore, leaving out images, videos and files of unknown
 * type.
 */
public class LargeFileScanner extends ProgressTask
{
  private Context context;

  public LargeFileScanner(Context context, CleanHandler cleanhandler)
  {
    super(context, cleanhandler);
    this.context = context;
  }

  /**
   * MediaStore.Files exists from API level 11.
   */
  @TargetApi(11)
  private void queryLargeFiles(int i)
  {
    Cursor cursor = null;
    long l = 0L;
    try
    {
      // 10485760 is 10 × 1024 × 1024 bytes; the column indices used below follow this projection
      // order.
      cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[] {
        "_data", "_size", "_id"
      }, "_size >= 10485760", null, null);
      if(cursor == null || cursor.getCount() == 0)
        return;
      while(cursor.moveToNext())
      {
        if(stopped)
          return;
        String s = cursor.getString(0);
        if(TextUtils.isEmpty(s))
          continue;
        String s2 = MimeTypeUtils.getMimeType(s);
        // An empty MIME lookup means an unknown type, and those files are left out as well.
        if(TextUtils.isEmpty(s2) || s2.startsWith("video") || s2.startsWith("image"))
          continue;
        long l1 = cursor.getLong(1);
        long l2 = cursor.getLong(2);
        File file = new File(s);
        File file1 = new File(s);
        boolean flag = file1.exists();
        // MediaStore rows can point at files that are gone, so only existing files are counted and
        // added.
        if(flag)
        {
          l += l1;
          addFile(file, s, l1, l2);
        }
      }
      // Sorts the stored items largest first; equal sizes compare as 0.
      Collections.sort(store.getItems(ScanResult.LARGE_FILE), new Comparator()
      {

        @Override
        public int compare(Object obj, Object obj1)
        {
          return compareBySize((ScanItem)obj, (ScanItem)obj1);
        }

        public int compareBySize(ScanItem trashitem, ScanItem trashitem1)
        {
          if(trashitem.size < trashitem1.size)
            return 1;
          return ((trashitem.size <= trashitem1.size) ? 0 : -1);
        }
      });
    }
    catch(Exception exception)
    {
      // a failed query ends the scan with what was found so far
    }
    finally
    {
      // Runs on every exit, including an empty cursor, a stop or an exception, so the whole share
      // and the running total are always reported.
      handler.reportProgress(i, null);
      handler.reportSize(ScanResult.LARGE_FILE, l);
      if(cursor != null)
        cursor.close();
    }
  }

  private void addFile(File file, String s, long l, long l1)
  {
    FileItem fileitem = new FileItem();
    fileitem.id = l1;
    fileitem.type = ScanResult.LARGE_FILE;
    fileitem.name = file.getName();
    fileitem.lastModified = file.lastModified();
    fileitem.category = MimeTypeUtils.getFileCategory(fileitem.name);
    fileitem.path = s;
    fileitem.count = 1;
    fileitem.size = l;
    fileitem.selected = false;
    fileitem.cleaned = false;
    if(!stopped)
      store.addItem(ScanResult.LARGE_FILE, fileitem);
  }

  @Override
  public void onProgress(int i)
  {
    if(!running)
    {
      running = true;
      queryLargeFiles(i);
      running = false;
    }
  }
}
