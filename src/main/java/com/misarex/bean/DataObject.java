/*
 * Maps one stored reading to an ORMLite table: an id generated by the database, the value, its
 * Date, and two text forms of the date. The format of the text forms is set by whoever calls the
 * setters.
 */
package com.misarex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** One temperature reading, stored by ORMLite (see dao/LocalDao). */
@DatabaseTable(tableName = "DataObject")
public class DataObject {
    /**
     * Assigned by the database on insert, and zero until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public float value;
    @DatabaseField
    public Date time;
    /**
     * The explicit column names stay fixed even if the fields are renamed.
     */
    @DatabaseField(columnName = "dateString")
    private String dateString;
    @DatabaseField(columnName = "dateTime")
    private String dateTime;

    public DataObject() {
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
