/*
 * Holds the name, path, size, time and group type of one found file, with getters only and no
 * setters, so an item never changes after it is built.
 */
package com.ixdazo.app.booster.model;

import java.io.File;

/**
 * One file found by the WeChat/QQ and media cleaners. type is the group it belongs to ("emoji",
 * "other", "friend", "b1", "video", "image", a folder group...).
 */
public class FileItem {
    private String name;
    private String path;
    private long size;
    private long time;
    private String type;
    /**
     * Set only by the three-argument constructor, which leaves size and time at 0 and type null;
     * items from the five-argument constructor return null here.
     */
    private File file;

    public FileItem(String name, String path, long size, long time, String type) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.time = time;
        this.type = type;
    }

    /**
     * A queued file that has not been opened yet: its size, time and type are read later.
     */
    public FileItem(String name, String path, File file) {
        this.name = name;
        this.path = path;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /** The file's last-modified time in ms. */
    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public File getFile() {
        return file;
    }
}
