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

    public String[] getPackages() {
        return this.packages.split("[+]");
    }

    public static List<TrashApp> fromCursor(Cursor cursor, Predicate<TrashApp> filter) {
        if (cursor != null && cursor.getCount() != 0) {
            int columnIndex = cursor.getColumnIndexOrThrow("a");
            int columnIndex2 = cursor.getColumnIndexOrThrow("c");
            int columnIndex3 = cursor.getColumnIndexOrThrow("d");
            int columnIndex4 = cursor.getColumnIndexOrThrow("e");
            int columnIndex5 = cursor.getColumnIndexOrThrow("f");
            int columnIndex6 = cursor.getColumnIndexOrThrow("h");
            int columnIndex7 = cursor.getColumnIndexOrThrow("i");

            ArrayList<TrashApp> infos = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TrashApp info = new TrashApp();
                info.rowId = cursor.getInt(columnIndex);
                info.packages = cursor.getString(columnIndex2);
                info.path = cursor.getString(columnIndex3);
                info.name = cursor.getString(columnIndex4);
                info.label = cursor.getString(columnIndex5);
                info.flags = cursor.getInt(columnIndex6);
                info.size = cursor.getLong(columnIndex7);
                if (filter == null || !filter.test(info)) {
                    infos.add(info);
                }
            }
            return infos;
        }
        return Collections.emptyList();
    }
}
