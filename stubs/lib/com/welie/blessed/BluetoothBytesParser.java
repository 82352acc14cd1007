// Stand-in for the blessed BLE library's BluetoothBytesParser (com.welie.blessed, not served by any registry
// here): reads GATT values little-endian from a byte array, each read moving on past what it read. Format
// types are BluetoothGattCharacteristic's: the low nibble is the size in bytes, 0x1_ unsigned, 0x2_ signed,
// 0x34 the IEEE 11073 FLOAT (32-bit) that the Bluetooth GATT rules use.
package com.welie.blessed;

import java.nio.charset.StandardCharsets;

public class BluetoothBytesParser {
    public static final int FORMAT_UINT8 = 0x11;
    public static final int FORMAT_FLOAT = 0x34;
    private final byte[] value;
    private int offset = 0;

    public BluetoothBytesParser(byte[] value) {
        this.value = value;
    }

    public Integer getIntValue(int formatType) {
        int size = formatType & 0xF;
        int result = 0;
        for (int i = size - 1; i >= 0; i--) {
            result = (result << 8) | (value[offset + i] & 0xFF);
        }
        offset += size;
        if ((formatType & 0xF0) == 0x20 && size < 4) {
            result = (result << (32 - 8 * size)) >> (32 - 8 * size);
        }
        return result;
    }

    /** FLOAT: 8-bit signed exponent and 24-bit signed mantissa. */
    public Float getFloatValue(int formatType) {
        int raw = getIntValue(formatType & 0xF | 0x10);
        int mantissa = raw & 0x00FFFFFF;
        if (mantissa >= 0x007FFFFE && mantissa <= 0x00800002) {
            // +INFINITY, NaN, NRes, reserved, -INFINITY
            return mantissa == 0x007FFFFE ? Float.POSITIVE_INFINITY : mantissa == 0x00800002 ? Float.NEGATIVE_INFINITY : Float.NaN;
        }
        mantissa = (mantissa << 8) >> 8;
        return (float) (mantissa * Math.pow(10, (byte) (raw >> 24)));
    }

    /** UTF-8 text from the given offset to the end, less trailing zero bytes. */
    public String getStringValue(int offset) {
        int end = value.length;
        while (end > offset && value[end - 1] == 0) end--;
        return new String(value, offset, end - offset, StandardCharsets.UTF_8);
    }

    public static String bytes2String(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xFF));
        }
        return text.toString();
    }
}
