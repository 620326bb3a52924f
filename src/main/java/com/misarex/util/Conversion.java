package com.misarex.util;

/**
 * Splits and joins 16-bit values as bytes.
 */
public class Conversion {

    public static byte loUint16(short v) {
        return (byte) (v & 0xFF);
    }

    public static byte hiUint16(short v) {
        return (byte) (v >> 8);
    }

    public static short buildUint16(byte hi, byte lo) {
        return (short) ((hi << 8) | (lo & 0xFF));
    }
}
