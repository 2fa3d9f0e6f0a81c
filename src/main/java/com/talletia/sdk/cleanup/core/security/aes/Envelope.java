/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, and passes ciphertext
 * around as Base64 with no line breaks. The singleton's instance methods fetch a key from
 * SecurityDataParser on first use and pair it with a built-in vector, while the static overloads
 * take the key and vector from the caller. Every path catches any exception, prints it and returns
 * null, so null is the only sign of failure.
 */
package com.talletia.sdk.cleanup.core.security.aes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Envelope {

    private static final String CIPHER_TRANSFORMATION_PKCS7 = "AES/CBC/PKCS7Padding";

    private static final String MY_VECTOR = "NI4t8ADO6hCtLimA5DsDpg==";
    private static Envelope sInstance;

    /**
     * Null until ensureKey succeeds, and still null after a failed lookup, so the next call tries
     * again.
     */
    private SecretKey secretKey;

    /**
     * The class-level lock makes sure the instance is created only once, even when several threads
     * make the first call at the same time.
     */
    public static synchronized Envelope getInstance() {
        if (sInstance == null) {
            sInstance = new Envelope();
        }
        return sInstance;
    }

    private Envelope() {
    }

    /**
     * Reentrant with the synchronized encrypt and decrypt, which already hold this instance's lock
     * when they call it.
     */
    synchronized void ensureKey() {
        if (this.secretKey == null) {
            this.secretKey = SecurityDataParser.parseKey();
        }
    }

    /**
     * encrypt string by built-in key, un-safe
     */
    public synchronized String encrypt(String content) {
        if (content == null) {
            return null;
        }
        // The constructor is private, so getInstance returns this same object and ensureKey fills
        // the field read on the next line.
        Envelope.getInstance().ensureKey();
        if (secretKey != null) {
            // The vector is decoded on every call, so each cipher gets a fresh array.
            byte[] vector = Base64.decode(MY_VECTOR, Base64.NO_WRAP);
            return encrypt(content, secretKey, vector);
        }
        return null;
    }

    /**
     * encrypt string
     */
    static String encrypt(String content, SecretKey secretKey, byte[] vector) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(vector));
            // PKCS7 pads to whole 16-byte blocks: a 5-byte input such as "hello" becomes 16 bytes,
            // which Base64 encodes as 24 characters.
            byte[] encryptData = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encryptData, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * encrypt string
     * Make sure that the vector is not shared with others. it's better to change the vector
     * per encrypt to enhance the security level.
     */
    public static String encrypt(String content, byte[] encodedKey, byte[] vector) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_PKCS7);
            // Key bytes must be 16, 24 or 32 long and the vector 16; other lengths make init
            // throw, which is caught and gives null, as does null content.
            SecretKeySpec key = new SecretKeySpec(encodedKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(vector));
            byte[] encryptData = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encryptData, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * decrypt string encrypted by built-in key
     */
    public synchronized String decrypt(String content) {
        if (content == null) {
            return null;
        }
        Envelope.getInstance().ensureKey();
        if (secretKey != null) {
            byte[] vector = Base64.decode(MY_VECTOR, Base64.NO_WRAP);
            return decrypt(content, secretKey, vector);
        }
        return null;
    }

    /**
     * decrypt string
     */
    static String decrypt(String content, SecretKey secretKey, byte[] vector) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_PKCS7);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(vector));
            // A wrong key, a wrong vector or damaged text usually fails the padding check in
            // doFinal, and bad Base64 makes decode throw; both give null.
            byte[] data = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * decrypt string
     * Make sure that the vector is not shared with others. it's better to change the vector
     * per encrypt to enhance the security level.
     */
    public static String decrypt(String content, byte[] encodedKey, byte[] vector) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_PKCS7);
            SecretKeySpec key = new SecretKeySpec(encodedKey, "AES");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(vector));
            byte[] data = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
