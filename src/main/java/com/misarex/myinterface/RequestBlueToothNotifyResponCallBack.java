/*
 * Callback reporting a status code and delivering Bluetooth notification bytes with service and
 * write UUIDs.
 */
package com.misarex.myinterface;

import java.util.UUID;

public interface RequestBlueToothNotifyResponCallBack {
    void onStatus(int statu);

    void blueToothNotify(UUID service, UUID write, byte[] bytes);
}
