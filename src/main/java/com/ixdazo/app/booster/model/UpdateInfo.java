/*
 * A plain holder filled field by field, with no checks; toString prints every field, so a whole
 * server answer can be logged in one line.
 */
package com.ixdazo.app.booster.model;

/**
 * The newest version as the update server describes it. weight shapes the update dialog: below 2
 * it offers "don't show again", and 3 hides its close button.
 */
public class UpdateInfo {
    public String downloadUrl;
    public int versionCode;
    public int weight;
    public String title;
    public String message;
    public boolean needShow;

    @Override
    public String toString() {
        return "UpdateInfo{downloadUrl=" + downloadUrl + ", versionCode=" + versionCode
                + ", weight=" + weight + ", title=" + title + ", message=" + message
                + ", needShow=" + needShow + "}";
    }
}
