/*
 * Stores posted notifications in one SQLite table through the shared helper. Reads and deletes
 * split the rows into two groups by whether the message column equals the literal 'grabRed'. Every
 * method is synchronized on the single instance, opens the writable database for each call and
 * runs its statements there. Exceptions are printed and swallowed, so on failure callers see an
 * empty or partial list, or no change. Rows come back as JSONObjects with all four columns as
 * strings.
 */
package com.ixdazo.app.booster.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.ixdazo.app.booster.config.DebugConfig;

public class NotificationDao {

    private static final String TAG = "NotificationDao";

    private NotificationDbHelper dbHelper;
    /**
     * Reassigned at the start of every method. Because the methods are synchronized, only one call
     * uses it at a time.
     */
    private SQLiteDatabase database;
    private Context context;
    private static NotificationDao instance;

    private NotificationDao(Context context) {
        dbHelper = NotificationDbHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Only the context from the first call is used; later arguments are ignored.
     */
    public synchronized static NotificationDao getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationDao(context);
        }
        return instance;
    }

    //存进去通知
    public synchronized void saveNotification(String packageName, String title,String message, long postTime) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "packageName:" + packageName + ",title:" + title + ",postTime:" + postTime);
        }
        try {
            if (dbHelper != null) {
                database = dbHelper.getWritableDatabase();// 打开或创建数据库
                if (database != null) {
                    String sql = "INSERT INTO " + NotificationDbHelper.TABLE_NAME + " ( packageName,title,message,postTime )" + "VALUES (?,?,?,?)";
                    Object bindArgs[] = {packageName, title, message, postTime + ""};
                    database.execSQL(sql, bindArgs);
                    database.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取得非抢红包通知
    public synchronized List<JSONObject> getNormalNotifications() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            database = dbHelper.getWritableDatabase(); // 打开或创建数据库
            if (database == null) {
                // This path returns null, not the empty list returned on the other early exits.
                return null;
            }

            Cursor cursor = database.rawQuery("SELECT * FROM " + NotificationDbHelper.TABLE_NAME + " WHERE message != 'grabRed' ", null);
            if (cursor.isClosed()) {
                return list;
            }

            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("packageName", cursor.getString(cursor.getColumnIndex("packageName")));
                jsonObject.put("title", cursor.getString(cursor.getColumnIndex("title")));
                jsonObject.put("message", cursor.getString(cursor.getColumnIndex("message")));
                jsonObject.put("postTime", cursor.getString(cursor.getColumnIndex("postTime")));
                if (DebugConfig.DEBUG) {
                    Log.d(TAG, "selectNotification jsonObject:" + jsonObject.toString());
                }

                list.add(jsonObject);
            }
            cursor.close();
            database.close();// 关闭当前数据库
        } catch (Exception e) {
            e.printStackTrace();
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "exception jsonException:" + e.getMessage());
            }
        }

        return list;
    }

    //取得红包通知
    public synchronized List<JSONObject> getRedPacketNotifications() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            database = dbHelper.getWritableDatabase(); // 打开或创建数据库
            if (database == null) {
                return null;
            }

            Cursor cursor = database.rawQuery("SELECT * FROM " + NotificationDbHelper.TABLE_NAME + " WHERE message = 'grabRed' ORDER BY postTime desc", null);
            if (cursor.isClosed()) {
                return list;
            }

            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("packageName", cursor.getString(cursor.getColumnIndex("packageName")));
                jsonObject.put("title", cursor.getString(cursor.getColumnIndex("title")));
                jsonObject.put("message", cursor.getString(cursor.getColumnIndex("message")));
                jsonObject.put("postTime", cursor.getString(cursor.getColumnIndex("postTime")));
                if (DebugConfig.DEBUG) {
                    Log.d(TAG, "selectNotification jsonObject:" + jsonObject.toString());
                }
                list.add(jsonObject);
            }

            cursor.close();
            database.close();// 关闭当前数据库
        } catch (Exception e) {
            e.printStackTrace();
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "exception jsonException:" + e.getMessage());
            }
        }

        return list;
    }

    //清空普通通知
    public synchronized void clearNormalNotifications() {
        try {
            if (dbHelper != null) {
                database = dbHelper.getWritableDatabase();// 打开或创建数据库
                if (database != null) {
                    String sql = "delete from " + NotificationDbHelper.TABLE_NAME + " WHERE message != 'grabRed'";
                    database.execSQL(sql);// 增删改 不传参
                    database.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清空抢红包通知
    public synchronized void clearRedPacketNotifications() {
        try {
            if (dbHelper != null) {
                database = dbHelper.getWritableDatabase();// 打开或创建数据库
                if (database != null) {
                    String sql = "delete from " + NotificationDbHelper.TABLE_NAME + " WHERE message = 'grabRed'";
                    database.execSQL(sql);// 增删改 不传参
                    database.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定包名的通知
     *
     * @param packageName
     */
    public synchronized void deleteNotificationsByPackage(String packageName) {
        Cursor cursor = null;
        try {
            if (dbHelper != null) {
                database = dbHelper.getWritableDatabase();// 打开或创建数据库
                if (database != null) {
                    cursor = database.rawQuery("SELECT * FROM " + NotificationDbHelper.TABLE_NAME + " where packageName = ?", new String[]{packageName});
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }

                    cursor.close();
                    String sql = "delete from " + NotificationDbHelper.TABLE_NAME + " where packageName = ?";
                    database.execSQL(sql, new Object[]{packageName});// 增删改 传参
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
