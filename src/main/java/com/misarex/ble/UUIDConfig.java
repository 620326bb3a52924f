/*
 * Holds Bluetooth LE service and characteristic UUID strings. Some are built on a custom 128-bit
 * base that varies four hex digits per entry, and some on the Bluetooth base UUID. Entries mostly
 * come as CONFIG and DATA pairs, and getUUID turns any of them into a java.util.UUID.
 */
package com.misarex.ble;

import java.util.UUID;

public class UUIDConfig {
    public static final String SERVICE_IMATE_UUID = "0000495a-0000-1000-8000-00805f9b34fb";

    public static final String IMATE_CONFIG_UUID = format_imate("fff1");
    public static final String IMATE_DATA_UUID = format_imate("fff2");


    public static final String SERVICE_UUID = "cccc1e08-93d4-4c06-bcba-e719578f1408";

    public static final String CURRENT_TEMPERATURE_CONFIG_UDID = format("aa01");
    public static final String CURRENT_TEMPERATURE_DATA_UDID = format("aa02");
    
    public static final String SET_CURRENT_TIME_CONFIG_UDID = format("aa03");
    public static final String SET_CURRENT_TIME_DATA_UDID = format("aa04");

    public static final String HISTORY_VALUE_SYNC_CONFIG_UDID = format("aa05");
    public static final String HISTORY_VALUE_SYNC_DATA_UDID = format("aa06");

    public static final String CURRENT_POWER_VALUE_CONFIG_UDID = format("aa07");
    public static final String CURRENT_POWER_VALUE_DATA_UDID = format("aa08");

    public static final String SERIES_ID_CONFIG_UDID = format("aa09");
    public static final String SERIES_ID_DATA_UDID = format("aa0a");

    public static final String OAD_SERVICE_UUID = format("ffc0");
    public static final String OAD_IMAGE_NOTIFY_UUID =format("ffc1");
    public static final String OAD_IMAGE_BLOCK_REQUEST_UUID=format("ffc2");

    private static String format(String txt) {
        // format("aa01") gives "ccccaa01-93d4-4c06-bcba-e719578f1408". txt must be four hex digits
        // for the result to parse.
        return String.format("cccc%s-93d4-4c06-bcba-e719578f1408", txt);
    }

    private static String format_imate(String txt) {
        // format_imate("fff1") gives "0000fff1-0000-1000-8000-00805f9b34fb", the Bluetooth base
        // UUID form of the 16-bit id 0xFFF1.
        return String.format("0000%s-0000-1000-8000-00805f9b34fb", txt);
    }

    public static UUID getUUID(String str) {
        // UUID.fromString throws IllegalArgumentException for a malformed string.
        return UUID.fromString(str);
    }
}
