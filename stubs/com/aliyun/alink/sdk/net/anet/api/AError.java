// Stand-in for the Alink IoT SDK's error type (not served by any registry); the stand-in cloud never fails.
package com.aliyun.alink.sdk.net.anet.api;

public class AError {
    public int getCode() {
        return 0;
    }

    public String getMsg() {
        return null;
    }

    public String getDomain() {
        return null;
    }

    public String getSubDomain() {
        return null;
    }

    public String getSubMsg() {
        return null;
    }

    public String getSubCode() {
        return null;
    }

    public Object getOriginResponseObject() {
        return null;
    }
}
