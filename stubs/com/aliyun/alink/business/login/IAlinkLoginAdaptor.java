// Stand-in for the Alink IoT SDK's login adaptor interface (not served by any registry).
package com.aliyun.alink.business.login;

import android.content.Context;

public interface IAlinkLoginAdaptor {
    void setInitResultCallback(IAlinkLoginCallback callback);

    void logout(Context context, IAlinkLoginCallback callback);

    void login(Context context, IAlinkLoginCallback callback);

    void refreshSession(Context context, int flag, IAlinkLoginCallback callback);

    String getAccountType();

    String getSessionID();

    String getUserID();

    String getNickName();

    String getAvatarUrl();

    boolean isLogin();
}
