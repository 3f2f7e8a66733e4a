/*
 * A single callback, finish, telling that a scan has ended.
 */
package com.ixdazo.app.booster.scan;

public abstract interface ScanFinishListener
{
  public abstract void finish();
}
