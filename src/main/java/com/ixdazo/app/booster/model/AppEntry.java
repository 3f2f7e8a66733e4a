/*
 * Plain holder for one app's group of notifications, with its package name, display name and icon;
 * every field starts null and is set through the setters.
 */
package com.ixdazo.app.booster.model;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The stored notifications of one app, grouped under its name and icon.
 */
public class AppEntry {
    private String packageName;
    private String appName;
    private Drawable icon;
    private List<AppNotification> notifications;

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

    public List<AppNotification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<AppNotification> notifications) {
        // Stores the given list itself, so later changes to that list show here too.
        this.notifications = notifications;
    }
}
