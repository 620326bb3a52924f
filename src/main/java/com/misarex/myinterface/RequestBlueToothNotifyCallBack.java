/*
 * Callback delivering Bluetooth notification bytes along with UUIDs named service and write.
 */
package com.misarex.myinterface;

import java.util.UUID;

public interface RequestBlueToothNotifyCallBack {
    void blueToothNotify(UUID service, UUID write, byte[] bytes);
}
