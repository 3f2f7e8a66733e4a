/*
 * Scans images through the shared MediaFolderScanner and passes its callbacks on: progress and
 * IMAGE_FILE size go to the handler, and each folder found goes into the store. The share for the
 * run is kept in progressShare, which startScan sets before starting so the listener reads the
 * current value.
 */
package com.ixdazo.app.booster.scan;

import android.content.Context;

import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.FolderInfo;

import java.util.List;

public class ImageScanner extends ProgressTask
{

  private int progressShare;
  MediaScanListener listener = new MediaScanListener()
  {
    @Override
    public void onStarted()
    {
      ImageScanner.this.handler.reportProgress(ImageScanner.this.progressShare, null);
      ImageScanner.this.handler.reportSize(ScanResult.IMAGE_FILE, 0L);
    }

    @Override
    public void onProgress(int done, int total, String path)
    {
      // The share is split by done of total.
      int share = ProgressTask.allocateShare(ImageScanner.this.progressShare, done, total);
      ImageScanner.this.handler.reportProgress(share, path);
    }

    @Override
    public void onSize(long size)
    {
      ImageScanner.this.handler.reportSize(ScanResult.IMAGE_FILE, size);
    }

    @Override
    public void onFiles(List<FolderInfo> folders)
    {
      for (FolderInfo folder : folders)
        ImageScanner.this.store.addItem(ScanResult.IMAGE_FILE, folder);
    }
  };
  private Context context;

  public ImageScanner(Context context, CleanHandler handler)
  {
    super(context, handler);
    this.context = context;
  }

  private void startScan(int progress)
  {
    progressShare = progress;
    MediaFolderScanner.getInstance(context.getContentResolver()).startScan(stopped, listener);
  }

  @Override
  public void onProgress(int progress)
  {
    // running covers only the startScan call: a call made while it runs does nothing, and the flag
    // clears as soon as startScan returns.
    if(!running)
    {
      running = true;
      startScan(progress);
      running = false;
    }
  }
}
