/*
 * Carries one medicine reminder as plain strings, and is serializable so it can travel as an
 * Intent extra. The long constructor fills every field except id, which stays null until setId is
 * called. No field is parsed or checked here, so dates, amount, clock string and status keep
 * whatever format their writer used.
 */
package com.misarex.bean;

import java.io.Serializable;

/** One medicine reminder, a row of mReminderTable. */
public class MedicineReminderInfo implements Serializable {
    /**
     * Neither constructor sets it; only setId assigns a value.
     */
    private String id;
    private String uid;
    private String name;
    private String medicineName;
    private String startDate;
    private String endDate;
    private String amount;
    private String clockStr;
    private String status;
    private String note;

    /**
     * Creates an empty reminder whose fields are filled one by one through the setters.
     */
    public MedicineReminderInfo() {
    }

    /**
     * Takes every field except id.
     */
    public MedicineReminderInfo(String uid, String name, String medicineName, String startDate, String endDate,
                                String amount, String clockStr, String status, String note) {
        this.uid = uid;
        this.name = name;
        this.medicineName = medicineName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.amount = amount;
        this.clockStr = clockStr;
        this.status = status;
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getClockStr() {
        return clockStr;
    }

    public void setClockStr(String clockStr) {
        this.clockStr = clockStr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
