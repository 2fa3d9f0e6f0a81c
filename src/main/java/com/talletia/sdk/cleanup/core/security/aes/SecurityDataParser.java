/*
 * Gets the AES key that Envelope uses from the Android Keystore, creating it under a fixed alias
 * on the first call and loading the stored key after that. Any failure is logged and null is
 * returned, which Envelope treats as having no key.
 */
package com.talletia.sdk.cleanup.core.security.aes;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

class SecurityDataParser {

    private static final String TAG = "SecurityDataParser";

    private static final String KEYSTORE_ALIAS = "com.talletia.cleanup";

    static SecretKey parseKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) must run before the Android Keystore can be queried; it takes no file or
            // password.
            keyStore.load(null);

            if (!keyStore.containsAlias(KEYSTORE_ALIAS)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                        "AndroidKeyStore");
                // The key is limited to CBC with PKCS7 padding, and turning off randomized
                // encryption lets callers supply their own vector when encrypting, which Envelope
                // does.
                keyGenerator.init(
                        new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .setRandomizedEncryptionRequired(false)
                                .build());
                return keyGenerator.generateKey();
            } else {
                // Keystore keys have no password, hence the null; the returned key is a handle
                // whose material stays inside the Keystore.
                return (SecretKey) keyStore.getKey(KEYSTORE_ALIAS, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseKey failure", e);
        }
        return null;
    }
}
