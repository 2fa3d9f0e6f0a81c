/*
 * Provides one identifier string per process, cached in the static cuid field. It looks in a
 * private SharedPreferences entry, then in a Settings.System entry, and generates a value when
 * both give nothing. A generated value is written to system settings (only if WRITE_SETTINGS is
 * granted), to an encrypted, Base64-encoded file on external storage, and to SharedPreferences.
 * getCuid's class-level lock guards the cached field. Utils.getContext must already return a
 * usable Context.
 */
package com.zendalia.ssp.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.zendalia.ssp.base.SDKInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public final class CuidUtils {
    private static final String EXT_FILE = "zendalia/.cuid";
    private static final String KEY_SYSTEM_SETTINGS_CUID = "com.zendalia.stub.cuid.20140311.v1";
    private static String mPrivaterCuidKey = "";
    private static String cuid;

    private static final String CUID = "hj_cuid_cache";

    /**
     * Each fallback runs only while cuid is still empty, so the first non-empty source wins. Later
     * calls return the cached field with no I/O.
     */
    public static synchronized String getCuid() {
        if (TextUtils.isEmpty(cuid)) {
            cuid = getFromSp();
        }
        if(TextUtils.isEmpty(cuid)){
            cuid = getCuidFromSdcard();
        }
        if(TextUtils.isEmpty(cuid)){
            cuid = getCuidFromSetting();
        }

        if (TextUtils.isEmpty(cuid)) {
            cuid = createCuid();
        }
        return cuid;
    }

    /**
     * Returns "" when nothing is stored, which getCuid treats as missing.
     */
    private static String getFromSp() {
        return Utils.getContext().getSharedPreferences(CUID,
                Context.MODE_PRIVATE).getString(CUID, "");
    }
    private static void setToSp(String cuid) {
        SharedPreferences.Editor editor = Utils.getContext()
                .getSharedPreferences(CUID, Context.MODE_PRIVATE).edit();
        editor.putString(CUID, cuid);
        // commit writes synchronously and blocks until the value is stored; its boolean result is
        // ignored.
        editor.commit();
    }

    /**
     * Every store gets the same value, so any later lookup order finds it.
     */
    private static String createCuid() {
        LogUtils.d("**** createCuid ****");
        String result = "";
        if (TextUtils.isEmpty(result)) {
            String uuid = UUID.randomUUID().toString();
            LogUtils.d("uuid: " + uuid);

            // The source is a random UUID, so each generation gives a new value.
            result = KeyUtil.getMD5(uuid);
            LogUtils.d("CUID-generated: " + result);
            writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, result);
            setExternalCuid(result);
            setToSp(result);
        }

        return result;
    }

    private static String getExternalCuid() {
        return "";
    }

    private static void setExternalCuid(String cuid) {
        if (TextUtils.isEmpty(cuid)){
            return;
        }
        BufferedWriter bw = null;
        String externalPath = FileUtils.getExternalStoragePath();
        try {
            // Stops without writing if the parent directory can't be created.
            if (!FileUtils.createDirs(new File(externalPath, EXT_FILE).getParent())) {
                return;
            }
            // false means the file is overwritten, so it holds only the latest value.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    new File(externalPath, EXT_FILE), false), "UTF-8"));
            String privateCuidKey = getPrivateCuidKey();
            // The same key string is passed as both of KeyUtil.encrypt's key arguments.
            // Base64.encode adds a newline after each 76 characters.
            String encoded = Base64.encode(KeyUtil.encrypt(
                    privateCuidKey, getPrivateCuidKey(), cuid.getBytes("UTF-8")), "UTF-8");
            LogUtils.d(">>> Write encoded \uff1a\r\n" + encoded);
            bw.write(encoded);
            bw.flush();
        } catch (IOException e) {
            LogUtils.w("Write sdcard backup fail!\r\n" + e);
        } catch (Exception e) {
            LogUtils.w("Encode sdcard backup fail!\r\n" + e);
        } finally {
            FileUtils.close(bw);
        }
    }

    private static String getCuidFromSdcard() {
        String cuidFromSdcard = getExternalCuid();
        if (!TextUtils.isEmpty(cuidFromSdcard)) {
            LogUtils.d("<<< Get CUID from ext : " + cuidFromSdcard);
            writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, cuidFromSdcard);
        }
        return cuidFromSdcard;
    }

    private static String getCuidFromSetting() {
        String cuid = "";
        try {
            Context context = Utils.getContext();
                // getString gives null when the key is absent, and TextUtils.isEmpty treats null
                // as empty, so getCuid moves on. An exception leaves the result as "".
                cuid = Settings.System.getString(context
                        .getContentResolver(), KEY_SYSTEM_SETTINGS_CUID);
                LogUtils.d("<<< Try to get CUID from sys : " + cuid);
        } catch (Exception e) {
            LogUtils.w("Settings.System.getString or putString failed" + e);
        }
        return cuid;
    }

    private static void writeSystemSettings(String key, String value) {
        Context context = Utils.getContext();
            // Without WRITE_SETTINGS, the write is skipped without any log.
            if (!isPermissionAllowed(context,
                    "android.permission.WRITE_SETTINGS")) {
                return;
            }
        try {
            Settings.System
                    .putString(context.getContentResolver(), key, value);
        } catch (Exception e) {
            LogUtils.w("Settings.System.getString or putString failed" + e);
        }
    }

    private static boolean isPermissionAllowed(Context context, String permission) {
        // checkCallingOrSelfPermission checks both the calling process and this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Builds the key once from six arrays through SystemUtils.getKeyByString and caches it in
     * mPrivaterCuidKey; later calls return the cached value.
     */
    public static String getPrivateCuidKey() {
        LogUtils.i("getPrivateCuidKey");
        if (!TextUtils.isEmpty(mPrivaterCuidKey)) {
            return mPrivaterCuidKey;
        }
        mPrivaterCuidKey = SystemUtils.getKeyByString(
                SDKInfo.KEY_UTIL_PRIVATE_CUID_KEY_ARRAY1,
                UIUtils.getmKeyUtilPrivateCuidKeyArray2(),
                InstallUtil.KEY_UTIL_IV_CUID_KEY_ARRAY3,
                UIUtils.getmKeyUtilPrivateCuidKeyArray4(),
                FileUtils.KEY_UTIL_IV_CUID_KEY_ARRAY1,
                UIUtils.getmKeyUtilPrivateCuidKeyArray6());

        LogUtils.i("getPrivateCuidKey");
        return mPrivaterCuidKey;
    }
}
