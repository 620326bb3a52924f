// Stand-in for the Alink IoT SDK's response data (not served by any registry).
package com.aliyun.alink.business.mtop;

public class MTopResponseData {
    public Object data;
    public String code;
    public String msg;
    public String description;
}
