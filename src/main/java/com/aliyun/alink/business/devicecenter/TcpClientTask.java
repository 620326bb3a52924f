package com.aliyun.alink.business.devicecenter;

import android.os.Bundle;
import android.os.Message;

import com.aliyun.alink.linksdk.tools.ALog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects to the session host on TCP port 12588, sends requestData once, then forwards each
 * received chunk to the session handler as what=1 until running clears, a read fails or the
 * server closes the connection.
 */
class TcpClientTask implements Runnable
{
    final ConfigSession session;

    TcpClientTask(ConfigSession configsession)
    {
        super();
        this.session = configsession;
    }

    @Override
    public void run()
    {
        String host = session.getHost();
        int delivered = 0;
        String errorMsg;
        try
        {
            InetSocketAddress address = new InetSocketAddress(host, 12588);
            session.socket = new Socket();
            session.socket.connect(address, 4000);
            // The 2000 ms read timeout makes read throw, and the catch below ends the loop, so two
            // seconds of silence closes the connection.
            session.socket.setSoTimeout(2000);
            DataInputStream datainputstream = new DataInputStream(session.socket.getInputStream());
            OutputStream outputstream = session.socket.getOutputStream();
            if (session.requestData != null)
            {
                outputstream.write(session.requestData.getBytes());
                outputstream.flush();
            }
            byte buffer[] = new byte[1024*4];
            delivered = 0;
            while (session.running)
            {
                int length;
                try
                {
                    length = datainputstream.read(buffer);
                }
                catch (Exception readException)
                {
                    break;
                }
                // -1 is end of stream: the server closed the connection, and every later read
                // would return -1 at once.
                if (length < 0)
                    break;
                if (length > 0)
                {
                    // Each read of up to 4096 bytes is decoded as GB2312 on its own, so one
                    // message may arrive split over several what=1 messages.
                    String data = new String(buffer, 0, length, "gb2312");
                    if (session.handler != null)
                    {
                        Message message = new Message();
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("datas", data);
                        message.setData(bundle);
                        session.handler.sendMessage(message);
                        // delivered records that at least one chunk reached the handler; only then is
                        // the failure message at the end skipped.
                        delivered = 1;
                    }
                }
            }
            if (outputstream != null)
                outputstream.close();
            datainputstream.close();
            errorMsg = "";
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            errorMsg = ioexception.getMessage();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            errorMsg = exception.getMessage();
        }
        // The socket is closed and cleared on every path, including a failed connect.
        try
        {
            if (session.socket != null)
            {
                session.socket.close();
                session.socket = null;
            }
        }
        catch (Exception closeException)
        {
            closeException.printStackTrace();
        }
        // With nothing delivered, a what=0 message carries the error text, which is empty after a
        // normal loop exit.
        if (delivered == 0)
        {
            Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("errormsg", errorMsg);
            message.setData(bundle);
            session.handler.sendMessage(message);
            ALog.e("RoterInfos", "tcp disconnt");
        }
    }
}
