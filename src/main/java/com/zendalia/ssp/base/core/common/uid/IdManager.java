/*
 * Keeps a per-install unique id in a singleton. It reads the id from the IdSpUtil preferences and,
 * when none is stored, generates an MD5 hex digest of a random UUID, the current time, the package
 * name and the build fingerprint, then persists it. getUniqueId initializes lazily, so callers
 * need not call init first.
 */
package com.zendalia.ssp.base.core.common.uid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class IdManager {
    private static final String TAG = "IdManager";
    private static IdManager mInstance;

    private String mUniqueId = "";

    private IdManager() {

    }

    public static IdManager getInstance() {
        synchronized (IdManager.class) {
            if (mInstance == null) {
                mInstance = new IdManager();
            }
            return mInstance;
        }
    }

    public void init(Context context) {
        Log.i(TAG, "init");
        mUniqueId = IdSpUtil.read(context);
        // An empty stored value, which includes a missing key, triggers generation and a write, so
        // later runs reuse the same id.
        if (TextUtils.isEmpty(mUniqueId)) {
            mUniqueId = generateId(context);
            IdSpUtil.write(context, mUniqueId);
        }
    }

    public String getUniqueId(Context context) {
        if (TextUtils.isEmpty(mUniqueId)) {
            init(context);
        }
        return mUniqueId;
    }

    private String generateId(Context context) {
        String packageName = context.getPackageName();
        StringBuilder sb = new StringBuilder();
        sb.append(UUID.randomUUID().toString()).append(",")
                .append(System.currentTimeMillis()).append(",")
                .append(packageName).append(",")
                .append(Build.FINGERPRINT);
        return md5(sb.toString());
    }


    private String md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes(), 0, string.length());
            byte[] digest = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();

            // Masking with 0xFF turns a negative byte into 0-255, and values up to 0xF get a
            // leading '0', so each byte yields two hex digits. For example, -1 becomes 'ff' and 10
            // becomes '0a', and a 16-byte digest gives 32 characters.
            for (byte b : digest) {
                int value = b & 0xFF;
                if (value <= 0xF) {
                    stringBuilder.append('0');
                }
                stringBuilder.append(Integer.toHexString(value));
            }
            return stringBuilder.toString().toLowerCase(Locale.getDefault());
        } catch (Exception e) {
            Log.e(TAG, "md5 error:" + e.getMessage());
        }
        // If the digest fails, the raw comma-joined input is returned instead of a hash.
        return string;
    }


}
