/*
 * Runs on the thread that created it and turns messages from the session's network tasks into
 * callback results. what=0 records the error and restarts the session with the same callback and
 * request. what=1 parses the received text and reports success. what=2 reports failure with the
 * collected errors and interrupts the session thread. Errors gather in session.errors across
 * restarts until a what=2 hands them over.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

class ResultHandler extends Handler
{
    final ConfigSession session;

    ResultHandler(ConfigSession config)
    {
        // The no-argument Handler uses the current thread's Looper, so it has to be built on a
        // thread that has one.
        super();

        this.session = config;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // TcpClientTask posts what=0 when no chunk was delivered, so each such failure starts
        // another attempt.
        if(message.what == 0)
        {
            Bundle errorBundle = message.getData();
            if(errorBundle != null)
            {
                String errorMsg = errorBundle.getString("errormsg");
                if(!TextUtils.isEmpty(errorMsg))
                    session.errors.add(errorMsg);
            }
            session.resetState();
            session.restart(session.callback, session.requestData);
        } else if(message.what == 1)
        {
            // Each what=1 message is one success call, so a TCP session that delivers several
            // chunks calls onSuccess once per chunk and resets each time.
            Bundle bundle = message.getData();
            if(bundle != null && session.callback != null)
            {
                String datas = bundle.getString("datas");
                try{
                    // Text that is not a JSON object throws, and the catch still reports success
                    // with the raw text under "datas".
                    session.callback.onSuccess(JSON.parseObject(datas));
                }
                catch (Exception e) {
                    //错误的json字符串
                    e.printStackTrace();
                    Map<String,Object> map = new HashMap<>();
                    map.put("datas", datas);//原字符串
                    session.callback.onSuccess(map);
                }
            } else
            if(session.callback != null)
                session.callback.onFail(null);
            // Runs for every what=1 message, whether it ended in success or in onFail(null).
            session.resetState();
        } else
        if(message.what == 2)
        {
            Map<String,Object> map;

            Bundle bundle = message.getData();
            if(bundle != null)
            {
                String errorMsg = bundle.getString("errormsg");
                if(!TextUtils.isEmpty(errorMsg))
                    session.errors.add(errorMsg);
            }
            if(session.callback != null)
            {
                // With no recorded errors the failure carries null; otherwise a map holds the
                // errors list itself under "errormsg".
                if(session.errors.isEmpty())
                {
                    session.callback.onFail(null);
                } else
                {
                    map = new HashMap<String,Object>();
                    map.put("errormsg", session.errors);
                    session.callback.onFail(map);
                }
            }
            // Any exception from the interrupt is swallowed, so a failure report is never followed
            // by a crash here.
            try
            {
                if(session.thread != null)
                    session.thread.interrupt();
            }
            catch (Exception exception) { }
        }
    }
}
