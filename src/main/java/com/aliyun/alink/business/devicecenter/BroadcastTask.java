/*
 * Sends one multicast request for a config session and collects replies on the same socket,
 * passing accepted ones to the session handler. The socket is stored on the session, and the loop
 * runs while session.broadcastRunning stays true. At the end session.finish() is always called,
 * and a failure message follows only when no reply was delivered.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Bundle;
import android.os.Message;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class BroadcastTask implements Runnable
{
    final ConfigSession session;

    BroadcastTask(ConfigSession configsession)
    {
        super();
        this.session = configsession;
    }

    @Override
    public void run()
    {
        String errorMsg = "";
        int delivered = 0;
        try{
            session.multicastSocket = new MulticastSocket(12588);
            InetAddress groupAddress = InetAddress.getByName("225.0.0.88");
            session.multicastSocket.joinGroup(groupAddress);
            // Passing false leaves loopback enabled, so the host's own request can come back; only
            // datagrams that session.accept approves are forwarded.
            session.multicastSocket.setLoopbackMode(false);
            DatagramPacket sendPacket = new DatagramPacket(session.requestData.getBytes(), session.requestData.getBytes().length, InetAddress.getByName("225.0.0.88"), 12588);
            session.multicastSocket.send(sendPacket);
            // The 2000 ms timeout applies to each receive, so the loop ends after the first two
            // seconds without any datagram.
            session.multicastSocket.setSoTimeout(2000);
            delivered = 0;
            for(; session.broadcastRunning;)
            {
                String data;
                try{
                    // Datagrams longer than 4096 bytes are cut to the buffer size.
                    byte buffer[] = new byte[1024*4];
                    DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
                    session.multicastSocket.receive(receivePacket);
                    data = new String(buffer, 0, receivePacket.getLength());
                    if(data.length() > 0 && session.accept(data))
                    {
                        Message message = new Message();
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("datas", data);
                        message.setData(bundle);
                        session.handler.sendMessage(message);
                        delivered = 1;
                    }
                }
                catch (Exception exception){
                    ALog.d("RoterInfos", "Timeout, ex=" + exception.toString());
                    errorMsg = errorMsg + "->broadcast read timeout  ";
                    break;
                }
            }
        }
        catch (Exception socketException) {
            socketException.printStackTrace();
            errorMsg = errorMsg + socketException.getMessage();
        }
        session.finish();
        // delivered stays 0 unless at least one accepted reply was sent as what=1; only then is
        // the what=2 failure skipped.
        if(delivered == 0)
        {
            Message message = new Message();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("errormsg", errorMsg);
            message.setData(bundle);
            session.handler.sendMessage(message);
        }
    }
}
