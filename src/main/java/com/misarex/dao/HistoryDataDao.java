package com.misarex.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.misarex.bean.DataObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that run ORMLite operations on a caller-supplied DataObject Dao. Every
 * SQLException is logged and turned into a sentinel: null for queries, false for writes, 0 for
 * deletes. Nothing here opens or closes the database.
 */
public class HistoryDataDao {
    public static List<DataObject> findAll(Dao<DataObject, Integer> dao) {

        List<DataObject> list = new ArrayList<>();
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            Log.e("SQLException",e.getMessage());
            // Null here means the query failed, as distinct from an empty list.
            return null;
        }

        return list;
    }
    public static boolean updata(Dao<DataObject, Integer> dao, List<DataObject> list) {

        try{
            int i=0;
            while (i<list.size()){
                // Rows are written one at a time without a transaction, so a failure partway
                // leaves earlier rows saved and returns false. A null list throws instead.
                dao.createOrUpdate(list.get(i));
                i++;
            }
            return true;
        } catch (SQLException e) {
            Log.e("SQLException",e.getMessage());
            return false;
        }
    }

    public static boolean updata(Dao<DataObject, Integer> dao,DataObject reading){

        try {
            dao.createOrUpdate(reading);
        } catch (SQLException e) {
            Log.e("SQLException",e.getMessage());
            return false;
        }

        return true;
    }

    public static List<DataObject> findDataByTime(Dao<DataObject, Integer> dao,String startTime, String endTime) {
        List<DataObject> list = new ArrayList<>();
        try {

            // BETWEEN is inclusive, and the bounds are compared as strings. They only select a
            // time range when written in one fixed-width, zero-padded format such as
            // yyyy-MM-dd-HH-mm-ss.
            list = dao.queryBuilder().where().between("dateTime",startTime,endTime).query();
        } catch (SQLException e) {
            Log.e("SQLException",e.getMessage());
            return null;
        }

        return list;
    }

    public static int delData(Dao<DataObject, Integer> dao,DataObject reading){

        int num;
        try {
            num=dao.delete(reading);
        } catch (SQLException e) {
            Log.e("SQLException",e.getMessage());
            // A return of 0 means either that nothing matched or that the delete threw.
            return 0;
        }
        return num;
    }

    public static List<DataObject> findDataByDate(Dao<DataObject, Integer> dao,String date) {
        List<DataObject> list = new ArrayList<>();
        try {
            list = dao.queryBuilder().where().eq("dateString", date).query();
        } catch (SQLException e) {
            Log.e("SQLException",e.getMessage());
            return null;
        }

        return list;
    }
}
