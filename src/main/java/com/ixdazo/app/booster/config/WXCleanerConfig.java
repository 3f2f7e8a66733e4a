/*
 * Gathers the storage folders and file limits the chat-app and large-file cleaner uses; the folder
 * constants are joined by plain string concatenation, so their leading and trailing separators
 * must match the piece they follow.
 */
package com.ixdazo.app.booster.config;

import android.os.Environment;

/**
 * Folders the WeChat / QQ / large-file cleaner walks, and its file limits. Directory constants
 * end with a separator, because WXActivity appends names to them directly.
 */
public class WXCleanerConfig {
    /** External storage root, without a trailing separator; "" means there is none to scan. */
    public static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** WeChat data folders under ROOT_PATH; each holds the 32-character account folders. */
    public static final String WX_DIR = "/tencent/MicroMsg/";
    /**
     * ROOT_PATH has no trailing separator and this starts with one, so ROOT_PATH + WX_DIR_ALT
     * forms a path without extra joining.
     */
    public static final String WX_DIR_ALT = "/Android/data/com.tencent.mm/MicroMsg/";

    /** Inside an account folder (appended after the 32-character id). */
    public static final String EMOJI_DIR = "/emoji/";
    /**
     * Each of these follows an account folder path, so it carries separators on both sides.
     */
    public static final String OTHER_DIR = "/openapi/";
    public static final String FRIEND_CACHE_DIR = "/sns/";

    /** Directly under a WeChat data folder. */
    public static final String OTHER_CACHE_DIR = "WeiXin/";
    /**
     * These two have no leading separator because they follow a data folder constant that already
     * ends with one.
     */
    public static final String FRIEND_DIR = "sns_ad_landingpages/";

    /** Where newer WeChat saves pictures, under ROOT_PATH. */
    public static final String OTHER_EXTRA_DIR = "/Pictures/WeiXin/";

    /** QQ folders under ROOT_PATH: QZone, emoticon and chat picture caches. */
    public static final String QQ_FRIEND_DIR = "/tencent/MobileQQ/qzone/";
    public static final String QQ_EMOJI_DIR = "/tencent/MobileQQ/.emotionsm/";
    public static final String QQ_OTHER_DIR = "/tencent/MobileQQ/chatpic/";

    /** Markers a file name in the QQ folders must contain to be listed: picture names. */
    public static final String[] QQ_FOLDERS = {"Cache_", ".jpg", ".png", ".gif", ".bmp"};

    /** Files above this size count as large files (10 MB). */
    public static final long LARGE_FILE_SIZE = 10 * 1024 * 1024L;

    /** Picture file signatures in upper-case hex: JPEG, PNG. */
    public static final String[] FILE_HEADERS = {"FFD8FF", "89504E47"};
}
