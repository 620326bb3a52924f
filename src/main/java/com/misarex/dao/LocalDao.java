/*
 * Hands out ORMLite DAOs from one lazily created open helper shared across the process. The helper
 * is built from the application context, so it holds no activity. getDao is synchronized, so two
 * threads cannot each create a helper. The database file has only the DataObject table, which is
 * created when the database is first created.
 */
package com.misarex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.misarex.bean.DataObject;

import java.sql.SQLException;

/** ORMLite access to the reading history, kept in its own database file. */
public class LocalDao {
    private static Helper helper;

    /**
     * A SQLException is logged and turned into null, so callers must check the result.
     */
    public static synchronized <T> Dao<T, Integer> getDao(Context context, Class<T> cls) {
        if (helper == null) {
            helper = new Helper(context.getApplicationContext());
        }
        try {
            return helper.getDao(cls);
        } catch (SQLException e) {
            Log.e("LocalDao", e.getMessage());
            return null;
        }
    }

    private static class Helper extends OrmLiteSqliteOpenHelper {
        Helper(Context context) {
            // Schema version 1. onUpgrade below does nothing, so a version change alters no
            // tables.
            super(context, "MisaRex_History.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                // IfNotExists keeps this from failing when the table already exists.
                TableUtils.createTableIfNotExists(connectionSource, DataObject.class);
            } catch (SQLException e) {
                Log.e("LocalDao", e.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        }
    }
}
