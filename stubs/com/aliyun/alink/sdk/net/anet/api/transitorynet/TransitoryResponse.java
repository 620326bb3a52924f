// Stand-in for the Alink IoT SDK's response (not served by any registry).
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

public class TransitoryResponse {
    private final Object originResponseObject;

    public TransitoryResponse(Object originResponseObject) {
        this.originResponseObject = originResponseObject;
    }

    public Object getOriginResponseObject() {
        return originResponseObject;
    }
}
