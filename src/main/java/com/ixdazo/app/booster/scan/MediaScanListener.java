/*
 * Callbacks of a media folder scan: start, progress as done of total with a path, total size,
 * found folders.
 */
package com.ixdazo.app.booster.scan;

import com.ixdazo.app.booster.clean.model.item.FolderInfo;

import java.util.List;

public abstract interface MediaScanListener
{
  public abstract void onStarted();

  public abstract void onProgress(int done, int total, String path);

  public abstract void onSize(long size);

  public abstract void onFiles(List<FolderInfo> folders);
}
