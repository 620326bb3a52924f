package com.misarex.bean;

/** The common server reply: status "0" is success, desc tells why otherwise. */
public class BaseBean {
    private String status;
    private String desc;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
