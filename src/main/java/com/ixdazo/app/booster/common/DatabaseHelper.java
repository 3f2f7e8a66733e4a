/*
 * SQLiteOpenHelper for version 1 of booster.db. onCreate makes the apprunning table on the first
 * open, and onUpgrade does nothing, so the schema stays as first created.
 */
package com.ixdazo.app.booster.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens booster.db, which holds the apprunning table: the running type (p_type) saved per package
 * (p_name).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "booster.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key, so the same p_name can appear in several rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS apprunning (p_name TEXT, p_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
