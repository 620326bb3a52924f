/*
 * Exposes a static entry point backed by one eagerly created private instance. createOperateScene
 * caches OperateScene objects by module name and mac, so repeated calls for the same pair share
 * one scene. creatPairScene builds a fresh PairScene on every call. preload only forwards to the
 * central manager. Both factories catch any exception, print it and return null.
 */
package com.aliyun.iot.smurfs;

import android.content.Context;

import com.aliyun.iot.smurfs.base.OperateScene;
import com.aliyun.iot.smurfs.base.PairScene;
import com.aliyun.iot.smurfs.base.SmurfsCentralManager;
import com.aliyun.iot.smurfs.listener.PairSceneListener;

import java.util.ArrayList;
import java.util.List;

public class Smurfs {

    /**
     * Filled only by findOrCreateScene; nothing in this class removes entries, so a scene lives
     * here for the life of the singleton.
     */
    private List<OperateScene> operateScenes = new ArrayList<OperateScene>();
    private static Smurfs instance = new Smurfs();
    public static final String SmurfsTAG = "SmurfsTAG";

    private Smurfs() {

    }

    public static void preload(Context context) {
        SmurfsCentralManager.getInstance().preload(context);
    }

    /**
     * The script argument is used only when a new scene is built: a later call with the same
     * module name and mac but another script gets the earlier scene, still holding its first
     * script.
     */
    public static OperateScene createOperateScene(String moudleName, String mac, String script) {
        try {
            return instance.findOrCreateScene(moudleName, mac, script);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Not cached; each call makes a new PairScene.
     */
    public static PairScene creatPairScene(Context context, PairSceneListener listener) {
        try {
            return new PairScene(context, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The loop has no break, so if several entries match, the last one in the list is returned.
     * Once the list is non-empty, a null moudleName or mac throws here, and createOperateScene
     * turns that into null.
     */
    private OperateScene findOrCreateScene(String moudleName, String mac, String script) {
        OperateScene operateScene = null;
        for (OperateScene os : operateScenes) {
            if (moudleName.equals(os.getMoudleName()) && mac.equals(os.getMac())) {
                operateScene = os;
            }
        }
        if (operateScene == null) {
            try {
                // If the constructor throws, nothing is added and null is returned.
                operateScene = new OperateScene(moudleName, mac, script);
                operateScenes.add(operateScene);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return operateScene;
    }
}
