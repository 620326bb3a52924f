package com.misarex.bean;

/** One entry of the chart time-span menu: its label and selector drawable. */
public class TimeSelectBean {
    private String name;
    private int resouceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResouceId() {
        return resouceId;
    }

    public void setResouceId(int resouceId) {
        this.resouceId = resouceId;
    }
}
