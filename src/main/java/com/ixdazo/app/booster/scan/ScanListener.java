/*
 * Callbacks for a scan's start, completion and cancellation, plus size per result type and
 * per-file progress with a total.
 */
package com.ixdazo.app.booster.scan;

import com.ixdazo.app.booster.clean.model.ScanResult;

public abstract interface ScanListener
{
  public abstract void reportSize(ScanResult type, long size);

  public abstract void reportFile(String name, int progress, long total);

  public abstract void onStart();

  public abstract void onComplete();

  public abstract void onCancel();
}
