/*
 * Hashes content into hex strings: an MD5 of a file's bytes, streamed in 1 KB chunks, and a
 * SHA-256 of a string's UTF-8 bytes. Both return null when hashing fails.
 */
package com.talletia.sdk.cleanup.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class KeyStoreUtils {

    /**
     * 获取文件md5摘要
     *
     * @param path 文件路径
     * @return 返回md5字符串
     */
    public static String getMD5(String path) {
        BigInteger bigInt = null;
        File file = new File(path);
        // A missing path returns null without opening anything, the same result as a read error.
        if (!file.exists()) {
            return null;
        }
        // The stream closes even when reading throws. An IOException leaves bigInt null, so the
        // method returns null.
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int len;
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] raw_data = digest.digest();
            // Signum 1 reads the digest as a positive number. A first byte of 0x80 or higher would
            // otherwise make it negative and print a minus sign.
            bigInt = new BigInteger(1, raw_data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bigInt != null) {
            // Zero-padded to 32 hex digits so leading zero bytes are kept.
            // English locale keeps case mapping fixed.
            return String.format(Locale.ENGLISH, "%032X", bigInt);
        }
        return null;
    }

    public static String getSHA256(String hashString) {
        BigInteger bigInt = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null input throws NullPointerException here. The broad catch turns that into a
            // null result.
            digest.update(hashString.getBytes(StandardCharsets.UTF_8));

            byte[] raw_data = digest.digest();
            bigInt = new BigInteger(1, raw_data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bigInt != null) {
            // Lower-case hex, unlike getMD5's upper case. The width of 64 restores leading zeros:
            // a digest starting with byte 0x00 would otherwise print only 62 digits.
            return String.format(Locale.ENGLISH, "%064x", bigInt);
        }
        return null;
    }


}
