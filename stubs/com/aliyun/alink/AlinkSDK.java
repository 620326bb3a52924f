// Stand-in for the Alink IoT SDK's entry point (the SDK is served by no registry): keeps the login adaptor it is given.
package com.aliyun.alink;

import android.content.Context;

import com.aliyun.alink.business.login.IAlinkLoginAdaptor;

public class AlinkSDK {
    static IAlinkLoginAdaptor loginAdaptor;

    public static void setLogLevel(byte level) {
    }

    public static void init(Context context, String appKey, IAlinkLoginAdaptor adaptor) {
        loginAdaptor = adaptor;
    }

    public static IAlinkLoginAdaptor getLoginAdaptor() {
        return loginAdaptor;
    }
}
