package com.misarex.bean;

/** One uploaded property: its value and when it was taken. */
public class IotUploadDeviceDataConfigBean {
    private String when;
    private String value;

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
