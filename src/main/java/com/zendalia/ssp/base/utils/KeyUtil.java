/*
 * Builds AES-CBC ciphertexts for three separate key sets (default, web, recommend) and returns
 * them Base64-encoded. Each encrypt entry point hashes a per-set secret concatenated with the
 * caller's token using MD5, takes the second half of the hex digest as the AES key, and uses a
 * per-set stored string as the IV. The six strings are assembled lazily by
 * SystemUtils.getKeyByString from segments held in other classes and then cached in static fields.
 */
package com.zendalia.ssp.base.utils;

import android.text.TextUtils;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.SDKInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密<br>
 * AES
 */
public final class KeyUtil {

    /**
     * Cached results of the getters below; an empty string means not yet built, so a getter
     * rebuilds whenever its field is still empty.
     */
    private static String mPrivateKey = "";
    private static String mPrivateWebKey = "";
    private static String mPrivaterRecommendKey = "";

    private static String mIvKey = "";
    private static String mIvWebKey = "";
    private static String mIvRecommendKey = "";

    private static final String ALGORITHM_NAME = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String DETRANSFORMATION = "AES/CBC/PKCS7Padding";

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private KeyUtil() {

    }

    /**
     * The MD5 hex digest is 32 characters, so substring(16) yields its last 16 characters, which
     * become 16 UTF-8 bytes and therefore an AES-128 key. The argument order passes getIVKey() as
     * encrypt's IV and this digest half as its key.
     */
    public static String encryptAES(String TOKEN, String data) throws Exception {
        String md5 = getMD5(getPrivateKey() + TOKEN);
        String IV = md5.substring(md5.length() / 2);
        byte[] xmlData = (data).getBytes("UTF-8");
        byte[] keyData = encrypt(getIVKey(), IV, xmlData);
        return Base64.encode(keyData);
    }

    /**
     * Same steps as encryptAES, but with the recommend secret and the recommend IV.
     */
    public static String encryptAESRecommend(String TOKEN, String data) throws Exception {
        String key = getPrivateRecommendKey() + TOKEN;
        LogUtils.i("encryptAESRecommend uid:" + TOKEN);
        String md5 = getMD5(key);
        String IV = md5.substring(md5.length() / 2);
        byte[] xmlData = (data).getBytes("UTF-8");
        byte[] keyData = encrypt(getIVRecommendKey(), IV, xmlData);
        return Base64.encode(keyData);
    }

    /**
     * Same steps as encryptAES, but with the web secret and the web IV.
     */
    public static String encryptAESWeb(String TOKEN, String data) throws Exception {
        String md5 = getMD5(getPrivateWebKey() + TOKEN);
        String IV = md5.substring(md5.length() / 2);
        byte[] xmlData = (data).getBytes("UTF-8");
        byte[] keyData = encrypt(getIVWebKey(), IV, xmlData);
        return Base64.encode(keyData);
    }

    /**
     * The first parameter is used as the CBC IV and the second as the AES key; both are taken as
     * UTF-8 bytes, so the IV must encode to exactly 16 bytes and the key to 16, 24 or 32 bytes,
     * otherwise init throws.
     */
    public static byte[] encrypt(String IV, String key, byte[] xmlData)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"),
                ALGORITHM_NAME);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher.doFinal(xmlData);
    }

    /**
     * Returns the uppercase hex form of the MD5 of the UTF-8 bytes of data; a missing MD5 provider
     * is rethrown as an unchecked exception.
     */
    public static String getMD5(String data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try {
                md5.update(data.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }
            byte[] bytes = md5.digest();
            return bytesToHexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf0 before the unsigned shift keeps sign extension out: for byte -1
            // (0xFF) the high nibble is 15, giving "F", and the low nibble is also 15, so the pair
            // is "FF".
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Lazily assembles the default secret from six segments in the order A to F and caches it.
     */
    public static String getPrivateKey() {
        if (!TextUtils.isEmpty(mPrivateKey)) {
            return mPrivateKey;
        }
        mPrivateKey = SystemUtils.getKeyByString(SDKInfo.KEY_UTIL_PRIVATE_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilPrivateKeyArray2(), SystemUtils.KEY_UTIL_PRIVATE_KEY_ARRAY3, HttpUrlSetting.getmKeyUtilPrivateKeyArray4(), NetworkUtils.KEY_UTIL_PRIVATE_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilPrivateKeyArray6());
        return mPrivateKey;
    }

    public static String getPrivateWebKey() {
        if (!TextUtils.isEmpty(mPrivateWebKey)) {
            return mPrivateWebKey;
        }
        mPrivateWebKey = SystemUtils.getKeyByString(SDKInfo.KEY_UTIL_PRIVATE_WEB_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilPrivateWebKeyArray2(), SystemUtils.KEY_UTIL_PRIVATE_WEB_KEY_ARRAY3, HttpUrlSetting.getmKeyUtilPrivateWebKeyArray4(), NetworkUtils.KEY_UTIL_PRIVATE_WEB_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilPrivateWebKeyArray6());
        return mPrivateWebKey;
    }

    public static String getPrivateRecommendKey() {
        if (!TextUtils.isEmpty(mPrivaterRecommendKey)) {
            return mPrivaterRecommendKey;
        }
        mPrivaterRecommendKey = SystemUtils.getKeyByString(SDKInfo.KEY_UTIL_PRIVATE_RECOMMEND_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilPrivateRecommendKeyArray2(), SystemUtils.KEY_UTIL_PRIVATE_RECOMMEND_KEY_ARRAY3, HttpUrlSetting.getmKeyUtilPrivateRecommendKeyArray4(), NetworkUtils.KEY_UTIL_PRIVATE_RECOMMEND_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilPrivateRecommendKeyArray6());
        return mPrivaterRecommendKey;
    }

    /**
     * Same lazy pattern for the IV string; it ends up as the CBC IV in encrypt, so its UTF-8 form
     * must be 16 bytes.
     */
    public static String getIVKey() {
        if (!TextUtils.isEmpty(mIvKey)) {
            return mIvKey;
        }
        mIvKey = SystemUtils.getKeyByString(SDKInfo.KEY_UTIL_IV_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilIvKeyArray2(), SystemUtils.KEY_UTIL_IV_KEY_ARRAY3, HttpUrlSetting.getmKeyUtilIvKeyArray4(), NetworkUtils.KEY_UTIL_IV_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilIvKeyArray6());
        return mIvKey;
    }

    public static String getIVWebKey() {
        if (!TextUtils.isEmpty(mIvWebKey)) {
            return mIvWebKey;
        }
        mIvWebKey = SystemUtils.getKeyByString(SDKInfo.KEY_UTIL_IV_WEB_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilIvWebKeyArray2(), SystemUtils.KEY_UTIL_IV_WEB_KEY_ARRAY3, HttpUrlSetting.getmKeyUtilIvWebKeyArray4(), NetworkUtils.KEY_UTIL_IV_WEB_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilIvWebKeyArray6());
        return mIvWebKey;
    }

    public static String getIVRecommendKey() {
        if (!TextUtils.isEmpty(mIvRecommendKey)) {
            return mIvRecommendKey;
        }
        mIvRecommendKey = SystemUtils.getKeyByString(SDKInfo.KEY_UTIL_IV_RECOMMEND_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilIvRecommendKeyArray2(), SystemUtils.KEY_UTIL_IV_RECOMMEND_KEY_ARRAY3, HttpUrlSetting.getmKeyUtilIvRecommendKeyArray4(), NetworkUtils.KEY_UTIL_IV_RECOMMEND_KEY_ARRAY1, HttpUrlSetting.getmKeyUtilIvRecommendKeyArray6());
        return mIvRecommendKey;
    }
}
