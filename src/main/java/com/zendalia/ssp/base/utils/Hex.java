package com.zendalia.ssp.base.utils;

/** Bytes as lower-case hex, and back. */
public class Hex {

    public static String bin2hex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xf keeps negative bytes to two digits: a byte of -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] hex2bin(String hex) {
        // A trailing odd character is ignored ("abc" gives one byte 0xab). A non-hex pair throws
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
