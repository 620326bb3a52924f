/*
 * Pairs a body-temperature value with a timestamp, both of caller-chosen types. The JSONField
 * annotations make fastjson read and write them under the capitalised keys BodyTemperature and
 * DateTime.
 */
package com.misarex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class IotUploadDeviceDataBody<T,Y> {
    @JSONField(name = "BodyTemperature")
    private T BodyTemperature;

    @JSONField(name = "DateTime")
    private Y DateTime;

    public T getBodyTemperature() {
        return BodyTemperature;
    }

    public void setBodyTemperature(T bodyTemperature) {
        BodyTemperature = bodyTemperature;
    }

    public Y getDateTime() {
        return DateTime;
    }

    public void setDateTime(Y dateTime) {
        DateTime = dateTime;
    }
}
