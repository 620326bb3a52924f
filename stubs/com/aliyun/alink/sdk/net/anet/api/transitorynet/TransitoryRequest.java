// Stand-in for the Alink IoT SDK's request (not served by any registry).
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import java.util.HashMap;
import java.util.Map;

public class TransitoryRequest {
    private String method;
    private final Map<String, String> params = new HashMap<>();

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
