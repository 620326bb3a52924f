/*
 * Client Characteristic Configuration descriptor UUID, written to turn on GATT notifications.
 */
package com.misarex.util;

import java.util.UUID;

/**
 * Standard GATT descriptor UUIDs.
 */
public class GattInfo {

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
