package com.ixdazo.app.booster.trash.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CacheFile {
    public int rowId;
    public String path;
    public String title;
    public String md5;
    public String summary;
    public int flags;
    public int count;
    public String tag;
    public long size;
    public int state;
    public int enabled = 1;
    public long lastModified;
    public int visible = 1;
    public String category;
    public String description;
    public long timestamp;
    public int level;

    public static List<CacheFile> fromCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            int columnIndex = cursor.getColumnIndexOrThrow("a");
            int columnIndex2 = cursor.getColumnIndexOrThrow("b");
            int columnIndex3 = cursor.getColumnIndexOrThrow("c");
            int columnIndex4 = cursor.getColumnIndexOrThrow("d");
            int columnIndex5 = cursor.getColumnIndexOrThrow("e");
            int columnIndex6 = cursor.getColumnIndexOrThrow("f");
            int columnIndex7 = cursor.getColumnIndexOrThrow("g");
            int columnIndex8 = cursor.getColumnIndexOrThrow("h");
            int columnIndex9 = cursor.getColumnIndexOrThrow("i");
            int columnIndex10 = cursor.getColumnIndexOrThrow("j");
            int columnIndex11 = cursor.getColumnIndexOrThrow("k");

            ArrayList<CacheFile> infos = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CacheFile cacheFile = new CacheFile();
                cacheFile.rowId = cursor.getInt(columnIndex);
                cacheFile.path = cursor.getString(columnIndex2);
                cacheFile.title = cursor.getString(columnIndex3);
                cacheFile.md5 = cursor.getString(columnIndex4);
                cacheFile.summary = cursor.getString(columnIndex5);
                cacheFile.flags = cursor.getInt(columnIndex6);
                cacheFile.count = cursor.getInt(columnIndex7);
                cacheFile.tag = cursor.getString(columnIndex8);
                cacheFile.size = cursor.getLong(columnIndex9);
                cacheFile.state = cursor.getInt(columnIndex10);
                cacheFile.enabled = cursor.getInt(columnIndex11);
                infos.add(cacheFile);
            }
            return infos;
        } else {
            return Collections.emptyList();
        }
    }
}
