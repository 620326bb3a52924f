package com.misarex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.misarex.bean.MedicineReminderInfo;

/**
 * 单表操作
 */
public class SQLHandle {

    /**
     * Shared by all instances and built once from the first Context given. Later contexts are
     * ignored.
     */
    private static SQLiteHelper helper;
    private SQLiteDatabase db;

    public void open() {
        Log.i("check", "open database");
        try {
            // If the writable open fails, this falls back to a read-only database, and writes then
            // fail.
            db = helper.getWritableDatabase();
        } catch (SQLiteException e1) {
            e1.printStackTrace();
            db = helper.getReadableDatabase();
        }
        Log.i("check", "open database done");
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public SQLHandle(Context context) {
        if (helper == null) {
            helper = new SQLiteHelper(context);
        }
    }

    /**
     * 插入模型到数据库
     * @param tableName
     * @param remindInfo
     * @return
     */
    public int insert(String tableName, MedicineReminderInfo remindInfo) {
        // Each operation opens the database and closes it in finally.
        open();
        try {
            ContentValues values = new ContentValues();
            values.put("Uid", remindInfo.getUid());
            values.put("Name", remindInfo.getName());
            values.put("MedicineName", remindInfo.getMedicineName());
            values.put("StartDate", remindInfo.getStartDate());
            values.put("EndDate", remindInfo.getEndDate());
            values.put("Amount", remindInfo.getAmount());
            values.put("ClockStr", remindInfo.getClockStr());
            values.put("Status", remindInfo.getStatus());
            values.put("Note", remindInfo.getNote());
            // insert reports most failures by returning -1 rather than throwing; that -1 is
            // passed on to the caller.
            if (db.insert(tableName, null, values) == -1) {
                return -1;
            }
        } catch (SQLException e) {
            // Returns 1 on success and -1 on a failed insert; on a thrown SQLException it returns
            // the exception's hashCode instead.
            return e.hashCode();
        } finally {
            close();
        }
        return 1;
    }


    public int update(String sql) {
        open();
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            return e.hashCode();
        } finally {
            close();
        }
        return 1;
    }


    public Cursor findQuery(String sql, String[] selectionArgs) {
        open();
        // The database stays open because the Cursor reads from it. The caller closes the cursor
        // and then calls close().
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor findQuery(String sql) {
        open();
        return db.rawQuery(sql, null);
    }

    public void deleteAll(String sql) {
        open();
        // Nothing is caught here, so a SQLException propagates and close() is skipped.
        db.execSQL(sql);
        close();
    }

    /**
     * 删除单个数据
     * @param deleteSql
     * @return
     */
    public int deleteOne(String deleteSql) {
        open();
        try {
            db.execSQL(deleteSql);
        } catch (SQLException e) {
            return e.hashCode();
        } finally {
            close();
        }
        return 1;
    }

    /**
     * 删除多个数据
     * @param deleteSql
     * @param bindArgs
     * @return
     */
    public int deleteSome(String deleteSql, String[] bindArgs) {
        open();
        try {
            // bindArgs fill the ? placeholders of deleteSql in order.
            db.execSQL(deleteSql, bindArgs);
        } catch (SQLException e) {
            return e.hashCode();
        } finally {
            close();
        }
        return 1;
    }

    public int rowCount(String sql) {
        open();
        // Counts rows by running the query and taking the cursor's count, then closes both.
        Cursor cursor = findQuery(sql);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
            close();
        }
    }

}
