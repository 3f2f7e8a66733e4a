/*
 * Maps rows of a database cursor onto plain CacheFile objects, one per row, through the static
 * fromCursor; the public fields are filled straight from the columns and callers may change them
 * afterwards.
 */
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

    /**
     * Reads from the cursor's current position to its end and leaves the cursor open; a null or
     * zero-row cursor gives an immutable empty list, any other a new ArrayList sized to the row
     * count.
     */
    public static List<CacheFile> fromCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            // Each lookup throws IllegalArgumentException if its column is missing, so a cursor
            // without all eleven columns a to k fails before any row is read.
            int rowIdColumn = cursor.getColumnIndexOrThrow("a");
            int pathColumn = cursor.getColumnIndexOrThrow("b");
            int titleColumn = cursor.getColumnIndexOrThrow("c");
            int md5Column = cursor.getColumnIndexOrThrow("d");
            int summaryColumn = cursor.getColumnIndexOrThrow("e");
            int flagsColumn = cursor.getColumnIndexOrThrow("f");
            int countColumn = cursor.getColumnIndexOrThrow("g");
            int tagColumn = cursor.getColumnIndexOrThrow("h");
            int sizeColumn = cursor.getColumnIndexOrThrow("i");
            int stateColumn = cursor.getColumnIndexOrThrow("j");
            int enabledColumn = cursor.getColumnIndexOrThrow("k");

            ArrayList<CacheFile> infos = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CacheFile cacheFile = new CacheFile();
                cacheFile.rowId = cursor.getInt(rowIdColumn);
                cacheFile.path = cursor.getString(pathColumn);
                cacheFile.title = cursor.getString(titleColumn);
                cacheFile.md5 = cursor.getString(md5Column);
                cacheFile.summary = cursor.getString(summaryColumn);
                cacheFile.flags = cursor.getInt(flagsColumn);
                cacheFile.count = cursor.getInt(countColumn);
                cacheFile.tag = cursor.getString(tagColumn);
                cacheFile.size = cursor.getLong(sizeColumn);
                cacheFile.state = cursor.getInt(stateColumn);
                // The column always overwrites enabled here, so its default of 1 holds only for
                // objects built elsewhere; lastModified, visible, category, description, timestamp
                // and level are never read and keep their defaults.
                cacheFile.enabled = cursor.getInt(enabledColumn);
                infos.add(cacheFile);
            }
            return infos;
        } else {
            return Collections.emptyList();
        }
    }
}
