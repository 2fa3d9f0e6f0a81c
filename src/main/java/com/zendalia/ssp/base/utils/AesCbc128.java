/*
 * Encrypts and decrypts with AES in CBC mode and PKCS#5 padding through the JCA Cipher. The
 * byte-array methods build a key spec and an IV spec from raw bytes and run a single doFinal. The
 * String overloads turn their arguments into bytes with the platform default charset. Ciphertext
 * goes out through Hex.bin2hex and comes back through Hex.hex2bin, so output of the String
 * cbc_encrypt can be passed to the String cbc_decrypt with the same key and IV.
 */
package com.zendalia.ssp.base.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbc128 {

    /**
     * Algorithm name for SecretKeySpec. The key's byte length picks the AES variant: 16, 24 or 32
     * bytes are accepted, and any other length makes init throw InvalidKeyException.
     */
    private static final String CRYPTO_MODE = "AES";
    private static final String algorithm = "AES/CBC/PKCS5Padding";

    protected byte[] cbc_encrypt(byte[] key, byte[] iv, byte[] data)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        SecretKeySpec secureKey = new SecretKeySpec(key, CRYPTO_MODE);
        // CBC needs a 16-byte IV; any other length makes init throw
        // InvalidAlgorithmParameterException.
        IvParameterSpec ivParams = new IvParameterSpec(iv);

        // A new Cipher is made on each call, so calls share no cipher state.
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, secureKey, ivParams);

        // Padding always adds bytes up to the next multiple of 16: 5 input bytes give 16 bytes of
        // ciphertext, and 16 give 32.
        return cipher.doFinal(data);
    }

    protected byte[] cbc_decrypt(byte[] key, byte[] iv, byte[] data)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        SecretKeySpec secureKey = new SecretKeySpec(key, CRYPTO_MODE);
        IvParameterSpec ivParams = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, secureKey, ivParams);

        // A wrong key or IV, or altered data, usually shows up here as BadPaddingException when
        // the last block's padding fails to check.
        return cipher.doFinal(data);
    }

    public String cbc_encrypt(String key, String iv, String data)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // getBytes uses the platform default charset, so key and IV must encode to valid lengths;
        // for example, 16 ASCII characters give 16 bytes.
        byte[] encrypted = cbc_encrypt(key.getBytes(), iv.getBytes(), data.getBytes());
        return Hex.bin2hex(encrypted);
    }

    public String cbc_decrypt(String key, String iv, String data)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        byte[] decrypted = cbc_decrypt(key.getBytes(), iv.getBytes(), Hex.hex2bin(data));

        // Decoded with the default charset, which matches the encoding used by the String
        // cbc_encrypt on the same platform.
        return new String(decrypted);
    }

}
