/*
 * Holds one app entry read from a database cursor, whose packages field may join several package
 * names with '+'; fromCursor builds the list and can drop rows through a Predicate such as
 * ExcludeFilter, which reads those names through getPackages.
 */
package com.ixdazo.app.booster.trash.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashApp {
    public int rowId;
    public String packages;
    public String path;
    public String name;
    public String label;
    public int flags;
    public long size;
    public String tag;
    public int enabled = 1;
    public long time;
    public int level;

    /**
     * Splits on a literal '+', so "com.a+com.b" gives ["com.a", "com.b"] and a value without '+'
     * gives one element; a null packages field throws NullPointerException.
     */
    public String[] getPackages() {
        return this.packages.split("[+]");
    }

    public static List<TrashApp> fromCursor(Cursor cursor, Predicate<TrashApp> filter) {
        if (cursor != null && cursor.getCount() != 0) {
            // Columns b and g are skipped, and tag, enabled, time and level are not read, so they
            // keep their defaults of null, 1 and 0.
            int rowIdColumn = cursor.getColumnIndexOrThrow("a");
            int packagesColumn = cursor.getColumnIndexOrThrow("c");
            int pathColumn = cursor.getColumnIndexOrThrow("d");
            int nameColumn = cursor.getColumnIndexOrThrow("e");
            int labelColumn = cursor.getColumnIndexOrThrow("f");
            int flagsColumn = cursor.getColumnIndexOrThrow("h");
            int sizeColumn = cursor.getColumnIndexOrThrow("i");

            ArrayList<TrashApp> infos = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TrashApp info = new TrashApp();
                info.rowId = cursor.getInt(rowIdColumn);
                info.packages = cursor.getString(packagesColumn);
                info.path = cursor.getString(pathColumn);
                info.name = cursor.getString(nameColumn);
                info.label = cursor.getString(labelColumn);
                info.flags = cursor.getInt(flagsColumn);
                info.size = cursor.getLong(sizeColumn);
                // A filter returning true leaves the row out and a null filter keeps every row, so
                // the list can be shorter than its initial capacity.
                if (filter == null || !filter.test(info)) {
                    infos.add(info);
                }
            }
            return infos;
        }
        return Collections.emptyList();
    }
}
