/*
 * Host object the script fills with hooks such as init; runDefaultDelegate only logs, whatever
 * method name it receives.
 */
package com.aliyun.iot.smurfs.service.scriptable;

import android.util.Log;

import org.mozilla.javascript.ScriptableObject;

public class BLEDelegateScriptable extends ScriptableObject {

    public BLEDelegateScriptable() {
    }

    public void runDefaultDelegate(String method) {
        Log.e("smurfsLog", "call origin init");
    }

    @Override
    public String getClassName() {
        return "BLEDelegateScriptable";
    }
}
