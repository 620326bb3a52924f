// Stand-in for the Alink IoT SDK's login service (a sign-in service, not rebuilt here): hands the call to the
// adaptor given to AlinkSDK.init.
package com.aliyun.alink.business.login;

import android.content.Context;

import com.aliyun.alink.AlinkSDK;

public class AlinkLoginBusiness {
    private static final AlinkLoginBusiness INSTANCE = new AlinkLoginBusiness();

    public static AlinkLoginBusiness getInstance() {
        return INSTANCE;
    }

    public void login(Context context, IAlinkLoginCallback callback) {
        IAlinkLoginAdaptor adaptor = AlinkSDK.getLoginAdaptor();
        if (adaptor == null) {
            callback.onFailure(-1, "AlinkSDK not initialised");
        } else {
            adaptor.login(context, callback);
        }
    }
}
