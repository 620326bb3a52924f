/*
 * Callback reporting a Bluetooth write status, and a read status with the bytes read.
 */
package com.misarex.myinterface;

public interface RequestBlueToothCallBack {
    void write(int statu);

    void read(int statu, byte[] data);
}
