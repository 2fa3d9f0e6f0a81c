/*
 * Base64 codec over the standard alphabet. decode skips whitespace and strips trailing '=' and
 * whitespace. It packs each four 6-bit values into three bytes and returns null on any other
 * character. encode writes four characters per three bytes, adds a newline after each 76 encoded
 * characters, and pads the last group with '='. The one-argument overloads delegate to the
 * two-argument forms.
 */
package com.zendalia.ssp.base.utils;

import java.io.UnsupportedEncodingException;

public final class Base64 {
    
    private Base64() {}
    
    /**
     * Maps a 6-bit index from 0 to 63 to its character; only encode uses it, while decode maps
     * characters back by range arithmetic.
     */
    private static final byte[] MAP = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
        'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
        'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
        'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
        'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', '+', '/' };

    public static byte[] decode(byte[] in) {
        return decode(in, in.length);
    }

    public static byte[] decode(byte[] data, int len) {
        // Upper bound on the output size: 8 input characters give 6. Input shorter than 4 returns
        // an empty array.
        int i = len / 4 * 3;
        if (i == 0) {
            return new byte[0];
        }

        byte[] out = new byte[i];

        // Strip trailing whitespace and padding, counting the '=' characters
        int part = 0;
        // The loop condition reads data[len - 1] again after each decrement, and part counts the
        // '=' characters it passes.
        for (int b = data[len - 1]; (b == '\n') || (b == '\r') || (b == ' ')
                || (b == '\t') || (b == '='); b = data[(len - 1)]) {
            if (b == '=') {
                part++;
            }
            len--;
        }

        int bits = 0;
        int b = 0;
        int j = 0;
        for (int t = 0; t < len; t++) {
            int ch = data[t];
            if ((ch == '\n') || (ch == '\r') || (ch == ' ') || (ch == '\t')) {
                continue;
            }
            // 'A'-'Z' (65-90) map to 0-25. 'a'-'z' minus 71 map to 26-51, so 'a' (97) gives 26.
            // Digits plus 4 map to 52-61. '+' maps to 62 and '/' to 63.
            if ((ch >= 65) && (ch <= 90)) {
                ch -= 65;
            } else if ((ch >= 97) && (ch <= 122)) {
                ch -= 71;
            } else if ((ch >= 48) && (ch <= 57)) {
                ch += 4;
            } else if (ch == 43) {
                ch = 62;
            } else if (ch == 47) {
                ch = 63;
            } else {
                return null;
            }

            // Each character shifts 6 bits into b. After every fourth character, the low 24 bits
            // hold three whole bytes; older high bits are masked off below.
            b = b << 6 | (byte) ch;
            if (bits % 4 == 3) {
                out[(j++)] = ((byte) ((0xFF0000 & b) >> 16));
                out[(j++)] = ((byte) ((0xFF00 & b) >> 8));
                out[(j++)] = ((byte) (0xFF & b));
            }
            bits++;
        }

        // Shifting by 6 bits per '=' aligns the last characters as if the padding were zeros. For
        // "QQ==": b = 16<<6|16 = 0x410, then <<12 gives 0x410000, which yields one byte 0x41. One
        // '=' yields two bytes.
        if (part > 0) {
            b <<= 6 * part;
            out[(j++)] = ((byte) ((0xFF0000 & b) >> 16));
            if (part == 1) {
                out[(j++)] = ((byte) ((0xFF00 & b) >> 8));
            }

        }

        // Trims the result to the j bytes actually written, because the first size estimate
        // counted padding.
        byte[] ararray = new byte[j];
        System.arraycopy(out, 0, ararray, 0, j);
        return ararray;
    }
    
    public static String encode(byte[] data, String charset)
            throws UnsupportedEncodingException {
        // Size estimate plus room for newlines and padding: 3 bytes give 4 + 3 = 7 slots, of which
        // 4 are used.
        int len = data.length * 4 / 3;
        byte[] out = new byte[len + (len / 76 + 3)];
        int d = 0;
        int r = 0;
        int o = 0;
        // Largest multiple of 3 not above the length. Whole groups are encoded before it, and the
        // switch handles 1 or 2 leftover bytes.
        int endIndex = data.length - data.length % 3;

        while (d < endIndex) {
            // & 0xFF stops sign extension of negative bytes. For example, "Man" (0x4D, 0x61, 0x6E)
            // gives indices 19, 22, 5, 46, which is "TWFu".
            out[(o++)] = MAP[((data[d] & 0xFF) >> 2)];

            out[(o++)] = MAP[((data[d] & 0x3) << 4 | (data[(d + 1)] & 0xFF) >> 4)];

            out[(o++)] = MAP[((data[(d + 1)] & 0xF) << 2 | (data[(d + 2)] & 0xFF) >> 6)];

            out[(o++)] = MAP[(data[(d + 2)] & 0x3F)];

            // Line break after every 76 encoded characters; r counts the breaks
            if (((o - r) % 76 == 0) && (o != 0)) {
                out[(o++)] = '\n';
                r++;
            }
            d += 3;
        }
        switch (data.length % 3) {
            // One leftover byte gives two characters and "==": 0x41 gives indices 16 and 16, which
            // is "QQ==".
            case 1:
                out[(o++)] = MAP[((data[d] & 0xFF) >> 2)];

                out[(o++)] = MAP[((data[d] & 0x3) << 4)];

                out[(o++)] = '=';
                out[(o++)] = '=';

                break;
            // Two leftover bytes give three characters and a single '='.
            case 2:
                out[(o++)] = MAP[((data[d] & 0xFF) >> 2)];

                out[(o++)] = MAP[((data[d] & 0x3) << 4 | (data[(d + 1)] & 0xFF) >> 4)];

                out[(o++)] = MAP[((data[(d + 1)] & 0xF) << 2)];

                out[(o++)] = '=';
                break;
            default:
                break;
        }

        // A null charset falls back to UTF-8; the output bytes are all ASCII.
        if (charset != null)
            return new String(out, 0, o, charset);
        else {
            return new String(out, 0, o, "UTF-8");
        }
    }
    
    public static String encode(byte[] bytes) throws UnsupportedEncodingException {
        return encode(bytes, null);
    }
}
