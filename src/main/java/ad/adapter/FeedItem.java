/*
 * A plain row holder: type picks the kind of row and data holds its feed item.
 */
package ad.adapter;

/**
 * One row of the news feed. type 1 is a news article; only those rows handle clicks.
 */
public class FeedItem {
    public int type;
    public CpuData data;
}
