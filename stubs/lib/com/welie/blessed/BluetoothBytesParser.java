// Stand-in for the blessed BLE library's BluetoothBytesParser (com.welie.blessed, not served by any registry
// here): reads GATT values little-endian from a byte array, each read moving on past what it read. Format
// types are BluetoothGattCharacteristic's: the low nibble is the size in bytes, 0x1_ unsigned, 0x2_ signed,
// 0x3_ the IEEE 11073 SFLOAT (16-bit) and FLOAT (32-bit) that the Bluetooth GATT rules use.
package com.welie.blessed;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

public class BluetoothBytesParser {
    public static final int FORMAT_UINT8 = 0x11;
    public static final int FORMAT_UINT16 = 0x12;
    public static final int FORMAT_SFLOAT = 0x32;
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

    /** SFLOAT: 4-bit exponent and 12-bit mantissa; FLOAT: 8-bit exponent and 24-bit mantissa; both signed. */
    public Float getFloatValue(int formatType) {
        boolean sfloat = formatType == FORMAT_SFLOAT;
        int raw = getIntValue(sfloat ? FORMAT_UINT16 : 0x14);
        int mantissaBits = sfloat ? 12 : 24;
        int mantissa = raw & ((1 << mantissaBits) - 1);
        int exponent = raw >> mantissaBits;
        int reserved = sfloat ? 0x07FE : 0x007FFFFE;
        if (mantissa >= reserved && mantissa <= reserved + 4) {
            // +INFINITY, NaN, NRes, reserved, -INFINITY
            return mantissa == reserved ? Float.POSITIVE_INFINITY : mantissa == reserved + 4 ? Float.NEGATIVE_INFINITY : Float.NaN;
        }
        mantissa = (mantissa << (32 - mantissaBits)) >> (32 - mantissaBits);
        exponent = sfloat ? (exponent << 28) >> 28 : (byte) exponent;
        return (float) (mantissa * Math.pow(10, exponent));
    }

    /** The GATT Date Time: year (uint16), month, day, hours, minutes, seconds. */
    public Date getDateTime() {
        Calendar calendar = Calendar.getInstance();
        int year = getIntValue(FORMAT_UINT16);
        int month = getIntValue(FORMAT_UINT8);
        int day = getIntValue(FORMAT_UINT8);
        calendar.set(year, month - 1, day, getIntValue(FORMAT_UINT8), getIntValue(FORMAT_UINT8), getIntValue(FORMAT_UINT8));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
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
