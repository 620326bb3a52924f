/*
 * Wraps a single payload of caller-chosen type T under the deviceData property.
 */
package com.misarex.bean;

public class IotUploadDeviceDataBaseBean<T> {
    private T deviceData;

    public T getDeviceData() {
        return deviceData;
    }

    public void setDeviceData(T deviceData) {
        this.deviceData = deviceData;
    }
}
