/*
 * Collects the readings of one download in the order they are added, together with a version
 * string. getDataArray returns the live list, so changes made through it change this object.
 */
package com.misarex.ble;

import com.misarex.bean.DataObject;

import java.util.ArrayList;
import java.util.List;

/** The readings of one history download, as HistoryDataParser builds them. */
public class HistoryDataObject {
    private String version;
    private List<DataObject> dataArray = new ArrayList<DataObject>();

    public void setVersion(String version) {
        this.version = version;
    }

    public void addObject(DataObject obj) {
        dataArray.add(obj);
    }

    public List<DataObject> getDataArray() {
        return dataArray;
    }

    @Override
    public String toString() {
        // Prints the count rather than the readings; before setVersion and any addObject the
        // result is "version null, 0 readings".
        return "version " + version + ", " + dataArray.size() + " readings";
    }
}
