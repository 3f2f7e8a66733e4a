/*
 * Plain holder for one notification: its app's package name, display name and icon, its title and
 * message text, and the post time, all set and read through paired getters and setters.
 */
package com.ixdazo.app.booster.model;

import android.graphics.drawable.Drawable;

/**
 * One stored notification, with the icon and name of the app that posted it.
 */
public class AppNotification {
    private String packageName;
    private String appName;
    private Drawable icon;
    private String title;
    private String message;
    /**
     * postTime is 0 until setPostTime is called; the other fields start null.
     */
    private long postTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        // Stored as given; no unit or range is checked.
        this.postTime = postTime;
    }
}
