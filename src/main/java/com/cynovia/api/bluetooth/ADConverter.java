package com.cynovia.api.bluetooth;

/**
 * Byte conversions for the Bluetooth log lines.
 */
public class ADConverter {

    /**
     * Two upper-case hex digits per byte, separated by spaces: {0x48, 0x01} gives "48 01".
     */
    public static String byteArrayToHexString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
