/*
 * A plain holder: its public fields stay 0 and null until a caller sets them.
 */
package ad.adapter;

/**
 * One cached content-feed ad and the time it was cached, in ms.
 */
public class CpuAdItem {
    public long cachedAt;
    public CpuData adData;
}
