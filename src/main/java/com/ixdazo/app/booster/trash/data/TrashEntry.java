/*
 * Maps cursor rows with columns a to k onto TrashEntry objects through fromCursor, one object per
 * row, with every field public for callers to read or change.
 */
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

    /**
     * Starts at the cursor's current position, so a cursor already moved past its first row yields
     * only the rest; the cursor stays open, and a null or empty one gives an immutable empty list.
     */
    public static List<TrashEntry> fromCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            // Any missing column makes getColumnIndexOrThrow throw IllegalArgumentException before
            // rows are read.
            int rowIdColumn = cursor.getColumnIndexOrThrow("a");
            int pathColumn = cursor.getColumnIndexOrThrow("b");
            int titleColumn = cursor.getColumnIndexOrThrow("c");
            int md5Column = cursor.getColumnIndexOrThrow("d");
            int summaryColumn = cursor.getColumnIndexOrThrow("e");
            int hashColumn = cursor.getColumnIndexOrThrow("f");
            int countColumn = cursor.getColumnIndexOrThrow("g");
            int kindColumn = cursor.getColumnIndexOrThrow("h");
            int sizeColumn = cursor.getColumnIndexOrThrow("i");
            int stateColumn = cursor.getColumnIndexOrThrow("j");
            int enabledColumn = cursor.getColumnIndexOrThrow("k");

            ArrayList<TrashEntry> infos = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TrashEntry info = new TrashEntry();
                info.rowId = cursor.getInt(rowIdColumn);
                info.path = cursor.getString(pathColumn);
                info.title = cursor.getString(titleColumn);
                info.md5 = cursor.getString(md5Column);
                info.summary = cursor.getString(summaryColumn);
                info.hash = cursor.getString(hashColumn);
                info.count = cursor.getInt(countColumn);
                info.kind = cursor.getInt(kindColumn);
                info.size = cursor.getInt(sizeColumn);
                info.state = cursor.getInt(stateColumn);
                // enabled is always overwritten here, so its default of 1 applies only to objects
                // built by other code.
                info.enabled = cursor.getInt(enabledColumn);
                infos.add(info);
            }
            return infos;
        } else {
            return Collections.emptyList();
        }
    }
}
