/*
 * Turns cursor rows with columns a to d into TrashCategory objects holding a row id, name, path
 * and integer type.
 */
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

    /**
     * Reads from the cursor's current position onward without closing it; a null or zero-row
     * cursor returns an immutable empty list, and a missing column throws IllegalArgumentException
     * before any row is read.
     */
    public static List<TrashCategory> fromCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            int rowIdColumn = cursor.getColumnIndexOrThrow("a");
            int nameColumn = cursor.getColumnIndexOrThrow("b");
            int pathColumn = cursor.getColumnIndexOrThrow("c");
            int typeColumn = cursor.getColumnIndexOrThrow("d");

            ArrayList<TrashCategory> infos = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TrashCategory trashCategory = new TrashCategory();
                trashCategory.rowId = cursor.getInt(rowIdColumn);
                trashCategory.name = cursor.getString(nameColumn);
                trashCategory.path = cursor.getString(pathColumn);
                trashCategory.type = cursor.getInt(typeColumn);
                infos.add(trashCategory);
            }
            return infos;
        } else {
            return Collections.emptyList();
        }
    }
}
