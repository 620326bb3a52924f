/*
 * Keeps the OperateScene given at construction for its command methods, each of which takes a
 * CmdModel.
 */
package com.aliyun.iot.smurfs.service;

import com.aliyun.iot.smurfs.base.OperateScene;
import com.aliyun.iot.smurfs.model.CmdModel;

public class CmdHandler {
    private OperateScene operateScene;

    public CmdHandler(OperateScene  operateScene) {
        this.operateScene = operateScene;
    }

    public void process(CmdModel cmd) {

    }

    public void execute(CmdModel cmd) {

    }

    public void cached(CmdModel cmd) {

    }

}
