package com.ixdazo.app.booster.scan;

import com.ixdazo.app.booster.clean.model.ScanResult;

/**
 * Receives per-type size totals, per-file progress and the scan's life-cycle events.
 */
public abstract interface ScanListener
{
  public abstract void reportSize(ScanResult paramScanResult, long paramLong);

  public abstract void reportFile(String paramString1, int paramInt, long paramLong);

  public abstract void onStart();

  public abstract void onComplete();

  public abstract void onCancel();
}
