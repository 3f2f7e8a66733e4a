package com.ixdazo.app.booster.trash.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashEntry {
    public int rowId;
    public String path;
    public String title;
    public String md5;
    public String summary;
    public String hash;
    public int count;
    public int kind;
    public int size;
    public int state;
    public int enabled = 1;

    public static List<TrashEntry> fromCursor(Cursor cursor) {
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

            ArrayList<TrashEntry> infos = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TrashEntry info = new TrashEntry();
                info.rowId = cursor.getInt(columnIndex);
                info.path = cursor.getString(columnIndex2);
                info.title = cursor.getString(columnIndex3);
                info.md5 = cursor.getString(columnIndex4);
                info.summary = cursor.getString(columnIndex5);
                info.hash = cursor.getString(columnIndex6);
                info.count = cursor.getInt(columnIndex7);
                info.kind = cursor.getInt(columnIndex8);
                info.size = cursor.getInt(columnIndex9);
                info.state = cursor.getInt(columnIndex10);
                info.enabled = cursor.getInt(columnIndex11);
                infos.add(info);
            }
            return infos;
        } else {
            return Collections.emptyList();
        }
    }
}
