/*
 * Runs a device script in the Rhino JavaScript engine and links it to the native side in both
 * directions. setup either downloads the script through ScriptLoader or evaluates inline text, and
 * evaluation hands the script a BLEScriptable and a BLEDelegateScriptable and then marks it ready.
 * execute waits for readiness by retrying once a second, then invokes the script's init hook.
 * Commands the script issues through BLEScriptable come back through cmdProcess to the
 * OperateScene, while events flow the other way through the optional bridge.
 */
package com.aliyun.iot.smurfs.service;

import android.util.Log;

import com.aliyun.iot.smurfs.base.OperateScene;
import com.aliyun.iot.smurfs.listener.SmurfsOperateSceneDelegate;
import com.aliyun.iot.smurfs.model.CmdModel;
import com.aliyun.iot.smurfs.service.scriptable.BLEDelegateScriptable;
import com.aliyun.iot.smurfs.service.scriptable.BLEScriptable;

import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptHandler {
    private Context jsContext;
    private Scriptable jsScope;
    private boolean scriptReady;
    private boolean scriptLoadFailed;
    private BLEScriptable bleScriptable;
    private BLEDelegateScriptable bleDelegateScriptable;
    private OperateScene operateScene;
    public SmurfsOperateSceneDelegate bridge;

    public SmurfsOperateSceneDelegate getBridge() {
        return bridge;
    }

    public void setBridge(SmurfsOperateSceneDelegate bridge) {
        this.bridge = bridge;
    }

    /**
     * Inline scripts are evaluated before this constructor returns, while URL scripts finish later
     * in the loader's callback.
     */
    public ScriptHandler(OperateScene operateScene, String script) {
        setup(script);
        this.operateScene = operateScene;
    }

    public void setup(String script) {
        this.initContext();
        // Text whose first four characters after trimming contain "http" is treated as an address
        // and downloaded; any other text is evaluated directly as script source.
        if (script.trim().substring(0,4).contains("http")) {
            this.loadScript(script, new ScriptLoader.ScriptLoadCallback() {
                @Override
                public void done(Exception e, String data) {
                    // A download error sets scriptLoadFailed so that execute stops retrying, and
                    // the message is reported through the bridge's log channel.
                    if (e != null) {
                        scriptLoadFailed = true;
                        notifyJsOnLog(">>> script load failed: " + e.getMessage());
                        return;
                    }
                    Log.d("smurfsLog", data);
                    evaluateScript(data);
                }
            });
        }
        else {
            this.evaluateScript(script);
        }
    }

    public void execute() {
        if (!this.isScriptReady()) {
            // A failed download never makes the script ready, so there is nothing to wait for.
            if (this.scriptLoadFailed) {
                return;
            }
            // Each call made while the script is not ready schedules one new one-shot task 1000 ms
            // later that re-enters execute, so calls recur once a second until evaluation has set
            // scriptReady or the download has failed.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    execute();
                    this.cancel();
                }
            },1000);

            return;
        }

        if (this.bleScriptable == null) {
            return;
        }

        // A script that defined its own init on the delegate object gets it called with no
        // arguments; otherwise the delegate's built-in fallback runs.
        if (ScriptableObject.hasProperty(this.bleDelegateScriptable, "init")) {
            Object res =  ScriptableObject.callMethod(
                    this.bleDelegateScriptable,
                    "init",
                    new Object[] {});
            Log.d("test", res.toString());
        }
        else {
            this.bleDelegateScriptable.runDefaultDelegate("init");
        }
    }

    public void cmdProcess(CmdModel cmdModel) {
        // Entry point for commands raised from script code through BLEScriptable, passed unchanged
        // to the scene.
        this.operateScene.cmdProcess(cmdModel);
    }


    //region js 交互相关

    private void evaluateScript(String jsCode) {
        try {
            //创建一个顶级作用域对象
            jsScope = jsContext.initStandardObjects();

            //定义自定义类,这样就能通过 jsContext 引用该对象
            ScriptableObject.defineClass(jsScope, BLEScriptable.class);
            ScriptableObject.defineClass(jsScope, BLEDelegateScriptable.class);

            //需要使用 newObject 函数产生该类的对象
            this.bleScriptable = (BLEScriptable) jsContext.newObject(jsScope, "BLEScriptable");
            this.bleDelegateScriptable = (BLEDelegateScriptable)  jsContext.newObject(jsScope, "BLEDelegateScriptable");
            // Gives the host object its route back for commands before any script code can call
            // it.
            this.bleScriptable.setScriptHandler(this);
            // The script text must evaluate to a function, which is called with the scope as this
            // and the two host objects as arguments, so it can issue commands through the first
            // and attach hooks such as init to the second. A thrown exception or a non-function
            // result lands in the catch and leaves scriptReady false.
            Function function = (Function)jsContext.evaluateString(jsScope,jsCode,"bizjsConstructor",1,null);
            function.call(jsContext,jsScope,jsScope,new Object[] {bleScriptable, bleDelegateScriptable});
            this.scriptReady = true;
            Log.d("smurfsLog", "done");
        }
        catch (Exception e) {
            Log.d("smurfsLog", e.toString());
        }
        //退出 js
        finally {
            // Runs whether evaluation succeeded or failed.
            org.mozilla.javascript.Context.exit();
        }
    }

    //初始化js
    private void initContext() {
        this.jsContext = org.mozilla.javascript.Context.enter();
        // Level -1 runs Rhino in interpreted mode, which generates no JVM bytecode, since Android
        // cannot load such bytecode.
        this.jsContext.setOptimizationLevel(-1);
        this.jsContext.setLanguageVersion(Context.VERSION_1_6);
    }

    private void loadScript(String scriptUrl, ScriptLoader.ScriptLoadCallback callback) {
        ScriptLoader scriptLoader = new ScriptLoader();
        scriptLoader.loadBizScript(scriptUrl, callback);
    }

    private boolean isScriptReady() {
        if (this.scriptReady) {
            return true;
        }

        return false;
    }

    public boolean hasMethod(String method) {
        if (ScriptableObject.hasProperty(this.bleDelegateScriptable, method)) {
            return true;
        }

        return false;
    }

    public void executeMethod(String method) {
        try {
            // Calls the named delegate method with no arguments; script errors are logged, not
            // rethrown.
            ScriptableObject.callMethod(
                    this.bleDelegateScriptable,
                    method,
                    new Object[] {});
        }
        catch (Exception e) {
            Log.d("smurfsLog", e.toString());
        }
    }

    //endregion

    //region js回调相关

    public void notifyJsOnReady() {
        // Each notify method drops the event when no bridge has been set.
        if (this.bridge == null)
        {
            return;
        }

        this.bridge.onReady();
    }

    public void notifyJsOnReceived(String uuid, byte[] data) {
        if (this.bridge == null)
        {
            return;
        }

        this.bridge.onReceived(uuid, data) ;
    }

    public void notifyJsOnMessage(String status, String uuid, String msg) {
        if (this.bridge == null)
        {
            return;
        }

        // Arguments reach onMessage in the order status, msg, uuid, which differs from this
        // method's own parameter order.
        this.bridge.onMessage(status, msg, uuid);
    }

    public void notifyJsOnLog(String log) {
        if (this.bridge == null)
        {
            return;
        }

        this.bridge.onLog(log);
    }

    //endregion
}
