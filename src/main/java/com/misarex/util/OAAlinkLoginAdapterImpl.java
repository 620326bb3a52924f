/*
 * Supplies the login data the Alink SDK asks for through IAlinkLoginAdaptor, reading it from
 * public static fields that can be assigned from anywhere. login only sets isLogin to true and
 * reports success at once, and logout reports success without clearing any field. The init and
 * refresh hooks only write a log line. Because all values are static, every instance returns the
 * same session, user and account data.
 */
package com.misarex.util;

import android.content.Context;

import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

/**
 * 登录的实现类
 */
public class OAAlinkLoginAdapterImpl implements IAlinkLoginAdaptor {
    /**
     * Stays null, and getSessionID returns null, until it is assigned from outside; UserID,
     * NickName and AvatarUrl behave the same way.
     */
    public static String SessionID = null;
    public static String UserID = null;
    public static boolean isLogin = false;
    public static String AccountType = "perffunx";
    public static String NickName = null;
    public static String AvatarUrl = null;
    private IAlinkLoginCallback mIAlinkLoginCallback;
    public static final String RequestSuccess = "1000";

    @Override
    public void setInitResultCallback(IAlinkLoginCallback callback) {
        LogUtil.e("IOT======setInitResultCallback===");
    }

    @Override
    public void logout(Context context, IAlinkLoginCallback callback) {
        callback.onSuccess();
    }

    @Override
    public void login(Context context, IAlinkLoginCallback callback) {
        // The flag is set before onSuccess so that a callback which queries isLogin() already sees
        // true.
        isLogin = true;
        callback.onSuccess();
    }

    @Override
    public String getAccountType() {
        LogUtil.e("IOT===getAccountType===" + AccountType);
        return AccountType;
    }

    @Override
    public String getSessionID() {
        LogUtil.e("IOT===getSessionID" + SessionID);
        return SessionID;
    }

    @Override
    public String getUserID() {
        return UserID;
    }

    @Override
    public String getNickName() {
        LogUtil.e("IOT======" + NickName);
        return NickName;
    }

    @Override
    public String getAvatarUrl() {
        return AvatarUrl;
    }

    @Override
    public boolean isLogin() {
        LogUtil.e("IOT======isLogin");
        return isLogin;
    }

    @Override
    public void refreshSession(Context context, int flag, IAlinkLoginCallback callback) {
        LogUtil.e("IOT======refreshSession===");
    }
}
