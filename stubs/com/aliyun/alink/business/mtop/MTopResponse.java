// Stand-in for the Alink IoT SDK's response holder (not served by any registry).
package com.aliyun.alink.business.mtop;

public class MTopResponse {
    public MTopResponseData data;
}
