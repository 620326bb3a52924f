/*
 * Static helpers that convert between bytes and hex text, compute MD5 and CRC-16 checksums, and
 * turn Android Bluetooth constants and GATT objects into readable text. Parsing text into bytes
 * runs in two passes: nomalize2HexStr rewrites binary tokens as hex pairs, then nomalizeHexStr
 * strips the 0x prefix and whitespace. The dump overloads walk a GATT tree from the connection
 * through its services and characteristics to their descriptors, one indent level deeper each
 * step, writing lines into a caller-owned StringBuilder with appendln and makeIndent. The only
 * shared mutable state is the lazily created main-looper Handler.
 */
package com.aliyun.iot.smurfs.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import junit.framework.Assert;

public class Util {

    static private final String LOG_TAG = "Util";

    /**
     * Uppercase hex digits indexed by nibble value 0 to 15; both the hex formatter and the random
     * hex generator read from it.
     */
    public final static char[] HEXDIGIT = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'
    };




    public static String toHexString(byte[] values) {
        // With groups of 4, five bytes 01 02 03 04 05 format as "0x01020304 05".
        return toHexString(values, 4 /* space every 4 bytes */);
    }

    /**
     * convert a byte array to hex string
     * @param b
     * @return
     */
    public static String toHexString(byte[] b, int spaceCount) {

        // Null and zero-length input both give a fixed message rather than "0x", so callers that
        // strip the prefix must not pass empty data.
        if (b == null || b.length == 0) {
            return "empty data.";
        }

        int i = 0;
        String s = "";
        for (byte value : b) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so n/16 and n%16 stay
            // within 0..15 and index HEXDIGIT safely.
            int n = value & 0xFF;
            s += HEXDIGIT[n/16];
            s += HEXDIGIT[n%16];

            // A group size of 1 puts a space after every byte; otherwise a space follows each full
            // group, e.g. with 4 after the bytes at i = 3, 7, 11.
            if (spaceCount == 1) {
                s += " ";
            }
            else if ( ((i+1) % spaceCount == 0 || spaceCount == 1) && i > 0){
                s += " ";
            }

            i++;
        }

        // trim removes the trailing space left when the byte count is an exact multiple of the
        // group size.
        return "0x" + s.trim();
    }

    public static String md5(byte[] b) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(b);
            byte[] encDigestBytes = md5.digest();
            // A group size of 100 is larger than the 16-byte digest, so no spaces are inserted and
            // the result is 0x followed by 32 uppercase hex digits.
            String encDigestStr = toHexString(encDigestBytes, 100);

            //0x27227c9d6530c1d7bb376c80ba56d242
            return encDigestStr.substring(2);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the platform has no MD5 provider; callers then get an empty string
        // instead of a digest.
        return "";
    }

    public static String md5(File file) {
        return md5(toByteArray(file));
    }

    public static byte[] toByteArray(File file) {
        // The array is sized from the file length before reading, so each chunk is copied straight
        // into its final place.
        byte[] b = new byte[(int)file.length()];

        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buf = new byte[1024];
            int offset = 0;
            int n = 0;
            // Each read returns at most 1024 bytes; offset tracks where the next chunk goes, and
            // -1 marks end of stream.
            while((n = fis.read(buf)) != -1) {
                //copy buf to b
                System.arraycopy(buf, 0, b, offset, n);
                offset += n;
            }

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // When opening or reading fails, the trace is printed and the array is still returned,
        // with bytes not yet read left as zero.
        return b;
    }

    public static byte[] toByteArray(String hexString) {
        // Binary tokens are converted to hex first, because nomalizeHexStr strips the prefix and
        // all whitespace, which the binary pass needs to find its tokens.
        hexString = nomalizeHexStr(nomalize2HexStr(hexString));
        int byteCount = hexString.length();
        // Two hex digits make one byte, so an odd digit count cannot be split and yields null.
        if ( byteCount % 2 != 0 ) {
            return null;
        }

        byteCount = byteCount/2;
        byte[] bts = new byte[byteCount];
        for (int i = 0; i < byteCount; i ++) {
            int start = i * 2;
            int end = start + 2;
            String numStr = hexString.substring(start, end);
            // Each pair is parsed as base 16 and narrowed to a byte, so "ff" becomes 255 and then
            // (byte) -1.
            bts[i] = (byte) Integer.parseInt(numStr, 16);
        }

        return bts;
    }

    /**
     * 0x01 02 ff -> 0102ff
     * @param hexStr
     * @return
     */
    public static String nomalizeHexStr(String hexStr) {
        // The prefix is checked before trimming, so input with leading whitespace fails the check;
        // a failed check throws junit's AssertionFailedError.
        Assert.assertTrue("invalid format must start with 0x.", hexStr.toLowerCase().startsWith("0x"));

        // The regex removes every whitespace character, including those inside the string, so
        // "0x01 02 ff" becomes "0x0102ff" before the prefix is cut.
        hexStr = hexStr.trim().replaceAll("\\s","");
        hexStr = hexStr.substring(2);
        return hexStr;
    }

    /**
     * Rewrites each space-led token of the form 0b_bits as a two-digit hex byte and copies all
     * other text unchanged; e.g. "0x01 0b_1010" becomes "0x01 0A".
     */
    public static String nomalize2HexStr(String binStr) {

        // The tag is searched in an uppercased copy so "0b_" and "0B_" both match, while
        // substrings are still taken from the original text.
        String uppercaseBinStr = binStr.toUpperCase();
        String tag = " 0B_";  // 0B_10_111_100 表示1字节二进制数据
        int tagIndex = 0;
        int lastIndex = 0;
        String outputHexStr = "";
        // The tag includes a leading space, so a binary token has to follow a space; one at the
        // very start of the string is not matched.
        while ((tagIndex = uppercaseBinStr.indexOf(tag, lastIndex)) != -1) {
           // A token ends at the next space, or at the end of the string when no space follows.
           int tokenEndIndex = binStr.indexOf(" ", tagIndex+1);
           if (tokenEndIndex == -1)
           {
               tokenEndIndex = binStr.length();
           }
           String binArrStr = binStr.substring(tagIndex, tokenEndIndex);
           // substring(3) drops the leading space, the 0 and the b, and removing underscores
           // leaves only the bits, e.g. " 0b_10_111_100" gives "10111100", which formats as "BC".
           String byteBinaryStr = binArrStr.substring(3).replace("_","");
           // More than 8 bits cannot fit in one byte, so such a token throws; non-binary digits
           // make parseInt throw instead.
           if (byteBinaryStr.length() <= 8) {
              String hexStr = String.format("%1$02X", Integer.parseInt(byteBinaryStr, 2));
              // The untouched text between the previous token's end and this tag is copied before
              // the new hex pair.
              outputHexStr += binStr.substring(lastIndex, tagIndex);
              outputHexStr += " " + hexStr;
           }
           else {
              throw new RuntimeException("invalid byte binary str:" + byteBinaryStr);
           }

           lastIndex = tokenEndIndex;

        }

        // When no tag was found the input is returned unchanged; otherwise the text after the last
        // token is appended.
        if (outputHexStr.length() > 0) {
            outputHexStr += binStr.substring(lastIndex, binStr.length());
        }
        else {
            outputHexStr = binStr;
        }

        return outputHexStr;
    }

    /**
     * 随机产生一个16进制大写字符串
     * @return 大写字符串
     */
    public static String randomHexString(int byteCount) {
        Random random = new Random();
        String s = "";
        for (int i = 0; i < byteCount * 2 ; ++i ) {
            // Since 80 is five times 16, nextInt(80) % 16 gives each digit the same chance; the
            // result has byteCount * 2 uppercase hex digits.
            s += HEXDIGIT[random.nextInt(80) % 16];
        }

        return s;
    }

    public static String toBtDeviceTypeString(int type) {
        String str = "";
        // Unlisted codes produce a string that carries the raw number, so no value is lost in
        // logs.
        String unknown = "unknown type[" + type + "]";

        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                //  Bluetooth device type, Classic - BR/EDR devices
                str = "DEVICE_TYPE_CLASSIC";
                break;

            case BluetoothDevice.DEVICE_TYPE_DUAL:
                // Bluetooth device type, Dual Mode - BR/EDR/LE
                str = "DEVICE_TYPE_DUAL";
                break;

            case BluetoothDevice.DEVICE_TYPE_LE:
                // Bluetooth device type, Low Energy - LE-only
                str = "DEVICE_TYPE_LE";
                break;

            case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
                str = "DEVICE_TYPE_UNKNOWN";
                break;

            default:
                str = unknown;
                break;
        }
        return str;
    }

    /**
     * Maps a GATT status code to its constant name; any other value, such as a vendor-specific
     * error, falls to the default and shows its number.
     */
    public static final String  toGattStatusString(int status) {

        String str = "";
        String unknown = "unknown status[" + status + "]";

        switch (status) {

            case BluetoothGatt.GATT_FAILURE:
                str = "GATT_FAILURE";
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                str = "GATT_INSUFFICIENT_AUTHENTICATION";
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                str = "GATT_INSUFFICIENT_ENCRYPTION";
                break;
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                str = "GATT_INVALID_ATTRIBUTE_LENGTH";
                break;
            case BluetoothGatt.GATT_INVALID_OFFSET:
                str = "GATT_INVALID_OFFSET";
                break;
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                str = "GATT_READ_NOT_PERMITTED";
                break;
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                str = "GATT_REQUEST_NOT_SUPPORTED";
                break;
            case BluetoothGatt.GATT_SUCCESS:
                str = "GATT_SUCCESS";
                break;
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                str = "GATT_WRITE_NOT_PERMITTED";
                break;
            case BluetoothGatt.GATT_SERVER:
                str = "GATT_SERVER";
                break;
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                str = "GATT_CONNECTION_CONGESTED";
                break;
            default:
                str = unknown;
                break;
        }

        return str;
    }


    /**
     * Maps a profile connection state to its constant name, falling back to the number for
     * unlisted values.
     */
    public static final String toBtProfileStateString(int state) {
        String str = "";
        String unknown = "unknown state[" + state + "]";

        switch (state) {

            case BluetoothProfile.STATE_CONNECTED:
                str = "STATE_CONNECTED";
                break;
            case BluetoothProfile.STATE_CONNECTING:
                str = "STATE_CONNECTING";
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                str = "STATE_DISCONNECTED";
                break;
            case BluetoothProfile.STATE_DISCONNECTING:

                str = "STATE_DISCONNECTING";
                break;

            default:
                str = unknown;
                break;
        }

        return str;
    }

    public static byte[] toBreezeByte(String str) {
        try {
            // UTF-8 is always supported by Java, so in practice the fallback branch is not
            // reached.
            return str.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str.getBytes();//默认环境下，采用系统默认编码
        }
    }

    /**
     * 获得低功耗蓝牙绑定状态字符串
     * @param state
     * @return
     */
    public static String toBondState(int state) {
        // The fallback text is built first and kept whenever none of the three bond states match.
        String stateStr = "unknown state[" + state + "]";
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                stateStr = "BOND_NONE";
                break;
            case BluetoothDevice.BOND_BONDING:
                stateStr = "BOND_BONDING";
                break;
            case BluetoothDevice.BOND_BONDED:
                stateStr = "BOND_BONDED";
                break;
        }

        return stateStr;
    }

    /**
     * 获得服务类型
     * @param type
     * @return
     */
    public static String toServiceType(int type) {
        // Starts with the fallback text carrying the raw type, which stays when the type is
        // neither primary nor secondary.
        String desc = "unknown type[" + type + "]";

        switch (type) {
            case BluetoothGattService.SERVICE_TYPE_PRIMARY:
                desc = "SERVICE_TYPE_PRIMARY";
                break;

            case BluetoothGattService.SERVICE_TYPE_SECONDARY:
                desc = "SERVICE_TYPE_SECONDARY";
                break;
        }

        return desc;
    }

    /**
     * 打印缩进
     */
    public static String makeIndent(int level) {
        String indentStr = "";
        for (int i = 0 ; i < level; ++i) {
            // Each level adds two spaces; zero or a negative level returns an empty string.
            indentStr += "  ";
        }
        return indentStr;
    }

    /**
     * 打印服务
     */
    public static void dump(StringBuilder sb, int indent, BluetoothGatt btGatt) {
        // A null connection writes nothing; services start one level deeper than the given indent.
        if (btGatt == null) {
            return;
        }

        List<BluetoothGattService> s = btGatt.getServices();
        for (int i = 0; i < s.size(); ++i) {
            dump(sb, indent+1, s.get(i));
        }

    }

    /**
     * 打印服务
     */
    public static void dump(StringBuilder sb, int indent, BluetoothGattService service) {
        if (service == null) {
            return;
        }

        // The first line prints the object's toString, and the detail lines below it sit one level
        // deeper.
        appendln(sb,  makeIndent(indent) + "Service:" + service);
        appendln(sb,  makeIndent(indent+1) + "uuid       :" + service.getUuid());
        appendln(sb,  makeIndent(indent+1) + "type       :" + Util.toServiceType(service.getType()));
        appendln(sb,  makeIndent(indent+1) + "instance id:" + service.getInstanceId());

        // Characteristics are nested under their service at indent + 1, and each in turn nests its
        // descriptors one level further.
        List<BluetoothGattCharacteristic> characters = service.getCharacteristics();
        for (int i = 0; i < characters.size(); ++i) {
            dump(sb, indent+1, characters.get(i));
        }
    }

    /**
     * 打印character
     */
    public static void dump(StringBuilder sb, int indent, BluetoothGattCharacteristic character) {
        if (character == null) {
            return;
        }

        appendln(sb, makeIndent(indent)     + "Character:" + character);
        appendln(sb, makeIndent(indent + 1) + "uuid:" + character.getUuid());
        // A characteristic that holds no value prints "empty data." through toHexString.
        appendln(sb, makeIndent(indent + 1) + "values:" + toHexString(character.getValue(), 4));
        appendln(sb, makeIndent(indent + 1) + "writeType:" + Util.toWriteTypeStr(character.getWriteType()));
        appendln(sb, makeIndent(indent + 1) + "permission:" + Util.toCharacterPermissionStr(character.getPermissions()));
        // Properties are matched as a single value, so a combined mask such as READ and WRITE
        // together (0x0A) prints as unknown properties[10].
        appendln(sb, makeIndent(indent + 1) + "properties:" + Util.toPropertiesStr((character.getProperties())));

        List<BluetoothGattDescriptor> descriptors = character.getDescriptors();
        for (int i = 0; i < descriptors.size(); ++i) {
            dump(sb, indent + 1, descriptors.get(i));
        }

    }

    /**
     * Every dump line goes through here so each entry ends with a newline.
     */
    public static void appendln(StringBuilder sb, String log)  {
        sb.append(log);
        sb.append("\n");
    }

    /**
     * 打印descriptor
     */
    public static void dump(StringBuilder sb, int indent, BluetoothGattDescriptor descriptor) {
        if (descriptor == null) {
            return;
        }

        appendln(sb, makeIndent(indent)     + "descriptor:" + descriptor);
        appendln(sb, makeIndent(indent + 1) + "uuid:" + descriptor.getUuid());
        // A descriptor with no value prints "empty data.", as for characteristics.
        appendln(sb, makeIndent(indent + 1) + "values:" + toHexString(descriptor.getValue(), 4));
        appendln(sb, makeIndent(indent + 1) + "permission:" + Util.toDescriptorPermissionStr(descriptor.getPermissions()));

    }

    /**
     * The intent's own fields are written before the extras, so the "extra:" header appears even
     * when the intent has none.
     */
    public static void dump(StringBuilder sb, int indent, Intent intent) {
        appendln(sb, makeIndent(indent)     + "intent:" + intent);
        appendln(sb, makeIndent(indent + 1)     + "action:" + intent.getAction());
        appendln(sb, makeIndent(indent + 1)     + "type:" + intent.getType());

        appendln(sb, makeIndent(indent + 1)     + "extra:");

        // getExtras is null for an intent with no extras, and an extra's value may be null.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        for(String key : bundle.keySet()){
            // Each extra is printed as key:value at indent + 2, using the value's toString.
            appendln(sb, makeIndent(indent + 2) + key + ":" + bundle.get(key));
        }
    }

    /**
     * Maps a characteristic write type to its constant name, or to the raw number when unlisted.
     */
    public static String toWriteTypeStr(int writeType) {
        String str = "";

        switch (writeType) {
            case BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT:
                str = "WRITE_TYPE_DEFAULT";
                break;
            case BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE:
                str = "WRITE_TYPE_NO_RESPONSE";
                break;
            case BluetoothGattCharacteristic.WRITE_TYPE_SIGNED:
                str = "WRITE_TYPE_SIGNED";
                break;
            default:
                str = "unknown type[" + writeType + "]";
                break;
        }

        return str;
    }

    public static String toPropertiesStr(int properties) {
        String str = "";

        switch (properties) {
            case BluetoothGattCharacteristic.PROPERTY_BROADCAST:
                str = "BROADCAST";
                break;

            case BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS:
                str = "EXTENDED_PROPS";
                break;

            case BluetoothGattCharacteristic.PROPERTY_INDICATE:
                str = "INDICATE";
                break;

            case BluetoothGattCharacteristic.PROPERTY_NOTIFY:
                str = "NOTIFY";
                break;

            case BluetoothGattCharacteristic.PROPERTY_READ:
                str = "READ";
                break;

            case BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE:
                str = "SIGNED_WRITE";
                break;

            case BluetoothGattCharacteristic.PROPERTY_WRITE:
                str = "WRITE";
                break;

            case BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE:
                str = "WRITE_NO_RESPONSE";
                break;

            default:
                str = "unknown properties[" + properties + "]";
                break;
        }

        return str;
    }

    /**
     * Like the property mapping, this matches one exact value, so a descriptor with both read and
     * write permission prints as unknown.
     */
    public static String toDescriptorPermissionStr(int permissions) {
        String str = "";

        switch (permissions) {
            case BluetoothGattDescriptor.PERMISSION_READ:
                str = "READ";
                break;

            case BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED:
                str = "READ_ENCRYPTED";
                break;

            case BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED_MITM:
                str = "READ_ENCRYPTED_MITM";
                break;

            case BluetoothGattDescriptor.PERMISSION_WRITE:
                str = "WRITE";
                break;

            case BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED:
                str = "WRITE_ENCRYPTED";
                break;

            case BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED_MITM:
                str = "WRITE_ENCRYPTED_MITM";
                break;

            case BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED:
                str = "WRITE_SIGNED";
                break;

            case BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED_MITM:
                str = "WRITE_SIGNED_MITM";
                break;

            default:
                str = "unknown permission[" + permissions + "]";
                break;
        }

        return str;
    }

    /**
     * Matches one exact permission value; combinations of permission flags fall into the default
     * branch with their number.
     */
    public static String toCharacterPermissionStr(int permissions) {
        String str = "";

        switch (permissions) {
            case BluetoothGattCharacteristic.PERMISSION_READ:
                str = "READ";
                break;

            case BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED:
                str = "READ_ENCRYPTED";
                break;

            case BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM:
                str = "READ_ENCRYPTED_MITM";
                break;

            case BluetoothGattCharacteristic.PERMISSION_WRITE:
                str = "WRITE";
                break;

            case BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED:
                str = "WRITE_ENCRYPTED";
                break;

            case BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM:
                str = "WRITE_ENCRYPTED_MITM";
                break;

            case BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED:
                str = "WRITE_SIGNED";
                break;

            case BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM:
                str = "WRITE_SIGNED_MITM";
                break;

            default:
                str = "unknown permission[" + permissions + "]";
                break;
        }

        return str;
    }

    /**
     * 将"180f"这种字符串转换成UUID。
     */
    public static UUID toUuid(String uuidStr) {

        String uuidStr2 = uuidStr;
        // A 4-character short id is placed into the Bluetooth base UUID, e.g. "180f" becomes
        // "0000180f-0000-1000-8000-00805f9b34fb"; any other length goes to UUID.fromString as is.
        if (uuidStr.length() == 4) {
            uuidStr2 = "0000" + uuidStr + "-0000-1000-8000-00805f9b34fb";
        }
        // UUID.fromString throws IllegalArgumentException for text that is not in the standard
        // UUID form.
        return UUID.fromString(uuidStr2);
    }

    /**
     * 将b2字节，拼在b1后面。
     */
    public static byte[] append(byte[] b1, byte[] b2) {
        // The result is a new array holding all of b1 followed by all of b2; neither input is
        // changed.
        byte[] b = new byte[b1.length+ b2.length];
        System.arraycopy(b1, 0, b, 0, b1.length);
        System.arraycopy(b2, 0, b, b1.length, b2.length);
        return b;
    }

    /**
     * CRC16_CCITT 校验码生成，初始值为0XFFFF
     */
    public static long crc16ccitt_0xFFFF(byte[] data) {
        // Uses the polynomial 0x1021 with an initial value of 0xFFFF; empty data returns 0xFFFF.
        return crc16ccitt(data, 0xffff, 0x1021);
    }

    /**
     * Processes each byte most significant bit first; the result is masked to 16 bits and returned
     * as a long in the range 0 to 0xFFFF.
     */
    public static long crc16ccitt(byte[] data, int crc, int polynomial) {
        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                // Shifting before masking picks out bit 7 - i; sign extension of negative bytes
                // only touches higher bits, so it never affects the bit read here.
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                // The polynomial is folded in when the register's old top bit differs from the
                // data bit; bits shifted above bit 15 are never read and are cleared by the final
                // mask.
                if (c15 ^ bit) crc ^= polynomial;
            }
        }
        crc &= 0xffff;
        return crc;
    }

    /**
     * Cached Handler for the main thread, created on first use so it exists only once something
     * needs it.
     */
    private static Handler uiThreadHandler = null;
    public static Handler uiThreadHandler() {
        if (uiThreadHandler == null) {
            // Binding to the main looper makes posted work run on the UI thread whichever thread
            // first calls this method.
            uiThreadHandler = new Handler(Looper.getMainLooper());
        }
        return uiThreadHandler;
    }
}
