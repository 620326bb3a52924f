/*
 * Host object the script calls to drive the device. Each @JSFunction method becomes a script
 * method, and each command method builds a CmdModel from a method name plus an optional uuid and
 * data and hands it to ScriptHandler.cmdProcess. The command methods do nothing until
 * setScriptHandler has been called.
 */
package com.aliyun.iot.smurfs.service.scriptable;

import android.util.Log;

import com.aliyun.iot.smurfs.model.CmdModel;
import com.aliyun.iot.smurfs.service.ScriptHandler;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSFunction;

public class BLEScriptable extends ScriptableObject {
    private ScriptHandler scriptHandler;

    public BLEScriptable() {
    }

    /**
     * ScriptHandler sets this right after creating the object and before running the script.
     */
    public void setScriptHandler(ScriptHandler scriptHandler) {
        this.scriptHandler = scriptHandler;
    }

    @JSFunction
    public void log(String msg) {
        Log.e("smurfsLog", msg);
    }

    @JSFunction
    public void connect() {
        if (this.scriptHandler == null) {
            return;
        }

        this.scriptHandler.cmdProcess(CmdModel.makelFromMethod("connect"));
    }

    @JSFunction
    public void notify(String uuid) {
        if (this.scriptHandler == null) {
            return;
        }
        // org.json accepts the single quotes, so notify("ffe1") sends a command with uuid "ffe1"
        // and method "notify".
        this.scriptHandler.cmdProcess(CmdModel.makeFromJson("{'uuid':'" + uuid + "','method':'notify'}"));
    }

    @JSFunction
    public void stopNotify(String uuid) {
        if (this.scriptHandler == null) {
            return;
        }
        this.scriptHandler.cmdProcess(CmdModel.makeFromJson("{'uuid':'" + uuid + "','method':'stopNotify'}"));
    }

    @JSFunction
    public void write(String uuid, String data) {
        if (this.scriptHandler == null) {
            return;
        }
        // write and pass differ only in their method name; for example write("ffe1","0102")
        // produces uuid ffe1, data 0102 and method write.
        this.scriptHandler.cmdProcess(CmdModel.makeFromJson("{'uuid':'" + uuid + "','data':'"+data+"','method':'write'}"));
    }

    @JSFunction
    public void pass(String uuid, String data) {
        if (this.scriptHandler == null) {
            return;
        }
        this.scriptHandler.cmdProcess(CmdModel.makeFromJson("{'uuid':'" + uuid + "','data':'"+data+"','method':'pass'}"));
    }

    @JSFunction
    public void read(String uuid) {
        if (this.scriptHandler == null) {
            return;
        }
        this.scriptHandler.cmdProcess(CmdModel.makeFromJson("{'uuid':'" + uuid + "','method':'read'}"));
    }

    @Override
    public String getClassName() {
        // Must match the name ScriptHandler passes to newObject.
        return "BLEScriptable";
    }

    @JSFunction
    public void notiy() {
        // Only logs and sends no command.
        Log.e("smurfsLog", "call notiy");
    }
}
