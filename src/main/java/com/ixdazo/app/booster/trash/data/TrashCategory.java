package com.ixdazo.app.booster.trash.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashCategory {
    public int rowId;
    public String name;
    public String path;
    public int type;

    public static List<TrashCategory> fromCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            int columnIndex = cursor.getColumnIndexOrThrow("a");
            int columnIndex2 = cursor.getColumnIndexOrThrow("b");
            int columnIndex3 = cursor.getColumnIndexOrThrow("c");
            int columnIndex4 = cursor.getColumnIndexOrThrow("d");

            ArrayList<TrashCategory> infos = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TrashCategory trashCategory = new TrashCategory();
                trashCategory.rowId = cursor.getInt(columnIndex);
                trashCategory.name = cursor.getString(columnIndex2);
                trashCategory.path = cursor.getString(columnIndex3);
                trashCategory.type = cursor.getInt(columnIndex4);
                infos.add(trashCategory);
            }
            return infos;
        } else {
            return Collections.emptyList();
        }
    }
}
