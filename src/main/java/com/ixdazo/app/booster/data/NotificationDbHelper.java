/*
 * Opens the "notification.db" SQLite file at schema version 1. On first creation it makes the
 * notification table, with an autoincrement id and four TEXT columns. A static getInstance hands
 * out one shared helper.
 */
package com.ixdazo.app.booster.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDbHelper extends SQLiteOpenHelper {
    /**
     * Used in every SQL string in the DAO, so renaming it changes the table those statements
     * target.
     */
    public static String TABLE_NAME = "notificationInfo_table";
    private static NotificationDbHelper instance;
    private static Context context;

    private static int DB_VERSION = 1;
    private static final String CREATE_TABLE_SQL = "create table IF NOT EXISTS "
            + TABLE_NAME +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "packageName TEXT," +
            "title TEXT," +
            "message TEXT," +
            "postTime TEXT" +
            ")";

    /**
     * Keeps the first helper and its context; later calls ignore the argument they pass.
     */
    public static NotificationDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationDbHelper(context);
            NotificationDbHelper.context = context;
        }
        return instance;
    }

    private NotificationDbHelper(Context context) {
        super(context, "notification.db", null, DB_VERSION);
    }

    /**
     * 创建数据库时调用，在此创建通知表。
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * 数据库版本升级时调用，目前不做处理。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
