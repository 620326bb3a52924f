// Stand-in for the Alink IoT SDK's configuration (not served by any registry).
package com.aliyun.alink.business.alink;

public class ALinkConfigure {
    public static ALinkEnv alinkEnv = ALinkEnv.Online;
}
