package com.misarex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 定义SQLite
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public SQLiteHelper(Context context) {
        // Version 1 of MisaRex_Db.db. Raising the version runs onUpgrade, which currently changes
        // nothing.
        super(context, "MisaRex_Db.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建数据库的初始化数据表。
        Log.i("Test", "InitTable");
        // Columns have no declared type, so SQLite stores values as given. Unset columns default
        // to 0, except Uid and Note, which default to NULL.
        db.execSQL("CREATE TABLE mReminderTable(" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Uid DEFAULT NULL," +
                "Name DEFAULT 0," +
                "MedicineName DEFAULT 0," +
                "StartDate DEFAULT 0," +
                "EndDate DEFAULT 0," +
                "Amount DEFAULT 0," +
                "ClockStr DEFAULT 0," +
                "Status DEFAULT 0," +
                "Note DEFAULT NULL" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
