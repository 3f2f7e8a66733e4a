/*
 * compareTo passes the two timestamps to Long.compare in reverse order, which gives the descending
 * order. Equal timestamps compare as 0.
 */
package com.ixdazo.app.booster.clean.model.item;

/**
 * One image of a media folder. Sorts newest first.
 */
public class FileInfo extends ScanItem implements Comparable<FileInfo> {
    /** The media-store row id. */
    public String id;
    /** The thumbnail file, or null when the image has none. */
    public String thumbPath;
    public long dateModified;

    @Override
    public int compareTo(FileInfo another) {
        return Long.compare(another.dateModified, dateModified);
    }
}
