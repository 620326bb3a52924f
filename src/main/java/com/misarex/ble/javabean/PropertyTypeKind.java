/*
 * Byte codes naming property types; the values are 0x00 to 0x03 and 0x05.
 */
package com.misarex.ble.javabean;

//For property type byte define
public class PropertyTypeKind {
    public static final byte CURRENT_TIME = 0x00;
    public static final byte GET_CALIBRATE_DATA = 0x01;
    public static final byte CURRENT_POWER = 0x02;
    public static final byte SET_INTERVAL = 0x03;
    public static final byte SET_TXPOWER = 0x05;
}
