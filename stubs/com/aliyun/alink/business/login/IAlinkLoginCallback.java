// Stand-in for the Alink IoT SDK's login callback (not served by any registry).
package com.aliyun.alink.business.login;

public interface IAlinkLoginCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
