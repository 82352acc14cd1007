package com.gartenex.dinsowmini.bluetooth;

import java.util.Locale;

/**
 * Hex text and bytes, two hex characters a byte and no separators, as the Microlife frames are
 * built and read.
 */
public class HexUtils {
    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String formatHexString(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return text.toString();
    }
}
