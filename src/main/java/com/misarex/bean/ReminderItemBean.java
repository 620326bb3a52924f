/*
 * Holds one reminder entry: three int ids and a clock string, set together by the constructor. It
 * implements Serializable, so an instance can travel through Java serialization, for example as an
 * Android Intent extra.
 */
package com.misarex.bean;

import java.io.Serializable;

public class ReminderItemBean implements Serializable {
    private int reminderClockItemLayId;
    private int reminderTextId;
    private String clockStr;
    private int recycleImgId;

    public ReminderItemBean(int reminderClockItemLayId,int reminderTextId,String clockStr,int recycleImgId){
        this.reminderClockItemLayId = reminderClockItemLayId;
        this.reminderTextId = reminderTextId;
        this.clockStr = clockStr;
        this.recycleImgId = recycleImgId;
    }

    public int getReminderClockItemLayId() {
        return reminderClockItemLayId;
    }

    public void setReminderClockItemLayId(int reminderClockItemLayId) {
        this.reminderClockItemLayId = reminderClockItemLayId;
    }

    public int getReminderTextId() {
        return reminderTextId;
    }

    /**
     * The setter for reminderTextId is named setReminderTxtId, not setReminderTextId, so callers
     * must use this name.
     */
    public void setReminderTxtId(int reminderTextId) {
        this.reminderTextId = reminderTextId;
    }

    public String getClockStr() {
        return clockStr;
    }

    public void setClockStr(String clockStr) {
        this.clockStr = clockStr;
    }

    public int getRecycleImgId() {
        return recycleImgId;
    }

    public void setRecycleImgId(int recycleImgId) {
        this.recycleImgId = recycleImgId;
    }
}
