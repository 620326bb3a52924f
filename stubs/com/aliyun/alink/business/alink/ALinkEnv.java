// Stand-in for the Alink IoT SDK's environment enum (not served by any registry).
package com.aliyun.alink.business.alink;

public enum ALinkEnv {
    Online, Daily
}
