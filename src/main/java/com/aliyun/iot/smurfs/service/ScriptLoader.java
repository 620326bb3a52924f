/*
 * Downloads script text on a background thread and delivers the result through an Android Handler.
 * loadBizScript stores the callback and opens an https connection, reading the body on success.
 * Every outcome, either the text or an exception, goes through deliverResult into a Message that
 * handleMessage unpacks and passes to the callback. The Handler is bound to the Looper of the
 * thread that created the loader, so the callback runs there rather than on the download thread.
 */
package com.aliyun.iot.smurfs.service;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ScriptLoader {
    private ScriptLoadCallback callback;

    /**
     * Created with no arguments, so it binds to the creating thread's Looper, and constructing a
     * loader on a thread without a Looper throws.
     */
    Handler handler=new Handler()
    {
        /**接收到消息后处理*/
        @Override
        public void handleMessage(android.os.Message msg) {
            // Slot 0 holds the exception and slot 1 the text, and deliverResult always fills
            // exactly one of them.
            Object[] results = (Object[])msg.obj;
            Exception e = (Exception)results[0];
            String scriptStr = (String)results[1];
            callback.done(e, scriptStr);
        }
    };

    public void loadBizScript(final String scriptUrl, final ScriptLoadCallback callback) {
        // Kept in a field so the handler can reach it when the result arrives.
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = openConnection(scriptUrl);
                // null here means the address was malformed or did not use https.
                if (connection == null) {
                    deliverResult(new Exception("请求失败,url参数非法"), null);
                    return;
                }

                try {
                    // Only the connect step is bounded here, at 6 seconds.
                    connection.setConnectTimeout(6000);
                    connection.connect();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //获取响应流
                        InputStream inputStream = connection.getInputStream();
                        //将流变成字符串
                        deliverResult(null, readStream(inputStream));
                    } else {
                        // Any status other than 200, for example 404, becomes an exception
                        // carrying that code.
                        deliverResult(new Exception("请求失败,responseCode:"+connection.getResponseCode()), null);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(e, null);
                }
                finally {
                    // Runs after the result has already been posted to the handler.
                    connection.disconnect();
                }
            }
        }).start();
    }

    private void deliverResult(Exception e, String scriptStr) {
        Message msg = new Message();
        // what is set to 1, but handleMessage does not read it.
        msg.what = 1;
        msg.obj = new Object[] {e, scriptStr};
        handler.sendMessage(msg);
    }

    private HttpURLConnection openConnection(String path) {
        try {
            //封装一个URL对象
            URL url = new URL(path);
            // The script is run as code, so it is fetched over https only; a plain http address
            // is refused like a malformed one.
            if (!"https".equals(url.getProtocol())) {
                return null;
            }
            //通过URL对象,创建一个HttpURLConnection对象(没有DoutPut/DoInput)
            return (HttpURLConnection) url.openConnection();
        }
        catch (Exception e) {
            return null;
        }
    }

    private String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        // Copies the body in chunks of up to 1024 bytes until read returns -1.
        while ((len = inputStream.read(buffer))!=-1){
            byteArrayOutputStream.write(buffer,0,len);
        }
        inputStream.close();
        // Decodes the bytes with the platform default charset.
        String scriptStr = byteArrayOutputStream.toString();
        byteArrayOutputStream.close();

        return scriptStr;
    }

    public interface ScriptLoadCallback {
        public void done(Exception e, String scriptStr);
    }
}
