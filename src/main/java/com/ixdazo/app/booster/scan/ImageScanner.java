package com.ixdazo.app.booster.scan;

import android.content.Context;

import com.ixdazo.app.booster.clean.model.ScanResult;
import com.ixdazo.app.booster.clean.model.item.FolderInfo;

import java.util.List;

/**
 * Forwards media-folder scan results to the handler as IMAGE_FILE items and sizes.
 */
public class ImageScanner extends ProgressTask
{

  /**
   * Holds the progress share passed to onProgress and is split by the listener's progress
   * callbacks.
   */
  private int scanId;
  MediaScanListener listener = new MediaScanListener()
  {
    @Override
    public void onStarted()
    {
      // The start reports the whole share and a zero size before any folder arrives.
      ImageScanner.this.handler.reportProgress(ImageScanner.this.scanId, null);
      ImageScanner.this.handler.reportSize(ScanResult.IMAGE_FILE, 0L);
    }

    @Override
    public void onProgress(int i1, int i2, String s1)
    {
      // The share is split by i1 of i2.
      int share = ProgressTask.allocateShare(ImageScanner.this.scanId, i1, i2);
      ImageScanner.this.handler.reportProgress(share, s1);
    }

    @Override
    public void onSize(long l1)
    {
      ImageScanner.this.handler.reportSize(ScanResult.IMAGE_FILE, l1);
    }

    @Override
    public void onFiles(List<FolderInfo> list)
    {
      for (FolderInfo folderinfo : list)
        ImageScanner.this.store.addItem(ScanResult.IMAGE_FILE, folderinfo);
    }
  };
  private Context context;

  public ImageScanner(Context context, CleanHandler cleanhandler)
  {
    super(context, cleanhandler);
    this.context = context;
  }

  private void startScan(int i)
  {
    scanId = i;
    // stopped is a boolean passed by value, so its value at start is what the folder scanner
    // receives.
    MediaFolderScanner.getInstance(context.getContentResolver()).startScan(stopped, listener);
  }

  @Override
  public void onProgress(int i)
  {
    // A call that arrives while a scan is running is ignored.
    if(!running)
    {
      running = true;
      startScan(i);
      running = false;
    }
  }
}
