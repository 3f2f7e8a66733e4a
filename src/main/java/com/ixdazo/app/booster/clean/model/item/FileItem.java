/*
 * A plain data holder filled by the media scan. It adds no behavior, so getSize and delete are
 * those of ScanItem.
 */
package com.ixdazo.app.booster.clean.model.item;

/**
 * A media-store file found by a media scan. category is MimeTypeUtils.getFileCategory's value.
 */
public class FileItem extends ScanItem {
    public long id;
    public String name;
    public long lastModified;
    public int category;
    public int count;
    public boolean cleaned;
}
