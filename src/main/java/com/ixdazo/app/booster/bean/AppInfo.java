package com.ixdazo.app.booster.bean;

/**
 * One row of the WeChat cleaner's result list: a group of cached files ("emoji", "other",
 * "friend", "b1", "ad" for the ad slot) or a single file. A status of -1 hides the size.
 */
public class AppInfo {
    public String name;
    public String type;
    public String path;
    public long size;
    public long time;
    public int status;

    public AppInfo(String name, String type, String path, long size, long time) {
        this.name = name;
        this.type = type;
        this.path = path;
        this.size = size;
        this.time = time;
    }
}
