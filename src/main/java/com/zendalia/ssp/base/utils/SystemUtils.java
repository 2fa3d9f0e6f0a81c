/*
 * Collects device and app lookups, a GZIP helper, request ids, a local-day comparison and the
 * character-interleaving routine that KeyUtil uses to build its secrets. Device and package
 * lookups catch failures and fall back to "nul", 0 or null instead of throwing. The static
 * KEY_..._ARRAY3 strings are the third segments passed into getKeyByString.
 */
package com.zendalia.ssp.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class SystemUtils {

    public static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000L;
    public static final int SECONDS_IN_DAY = 24 * 60 * 60;


    public static String KEY_UTIL_PRIVATE_KEY_ARRAY3 = "xxxxx";
    public static String KEY_UTIL_IV_KEY_ARRAY3 = "xxx";
    public static String KEY_UTIL_PRIVATE_RECOMMEND_KEY_ARRAY3 = "xxx";
    public static String KEY_UTIL_IV_RECOMMEND_KEY_ARRAY3 = "xxx";
    public static String KEY_UTIL_PRIVATE_WEB_KEY_ARRAY3 = "xxx";
    public static String KEY_UTIL_IV_WEB_KEY_ARRAY3 = "xxx";

    public static int getSDK_INT() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 手机厂商
     */
    public static String getVendor() {
        String result = "";
        try {
            result = Build.BRAND;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty brand is reported as the literal "nul".
        return TextUtils.isEmpty(result) ? "nul" : result;
    }

    /**
     * 手机型号信息
     */
    public static String getDeviceModel() {
        String result = "";
        try {
            result = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(result) ? "nul" : result;
    }

    /**
     * Encrypts with KeyUtil.encryptAES using the CUID as token; on any failure it logs and returns
     * the input unchanged.
     */
    private static String encrypt(String base64Data) {
        try {
            base64Data = KeyUtil.encryptAES(
                    CuidUtils.getCuid(), base64Data);
        } catch (Exception e) {
            LogUtils.w("encrypt ChannelID error." + e);
        }
        return base64Data;
    }


    public static boolean loopWeb(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            // The new-task flag lets the view intent start from a context that is not an Activity.
            // Only ActivityNotFoundException is turned into false; other exceptions reach the
            // caller.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            Utils.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.w("跳转系统浏览器 失败");
            LogUtils.w(e);
            return false;
        }
    }

    /**
     * app版本名
     */
    public static String getAppVer() {
        // Falls back to "nul" when package info cannot be read; getAppVerCode falls back to 0 the
        // same way.
        return getAppVersionInfo() == null ? "nul" : getAppVersionInfo().versionName;
    }

    public static int getAppVerCode() {
        return getAppVersionInfo() == null ? 0 : getAppVersionInfo().versionCode;
    }

    private static PackageInfo getAppVersionInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = Utils.getContext().getPackageManager()
                    .getPackageInfo(Utils.getContext().getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            LogUtils.w("AppVersionInfo 获取失败");
            LogUtils.w(e);
        }
        return packageInfo;
    }

    public static byte[] gZip(byte[] data) {
        byte[] b = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // finish writes the GZIP trailer before the bytes are copied out, so the result is a
            // complete stream. On failure null is returned, so callers must check.
            gzip.finish();
            gzip.close();
            b = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            LogUtils.w("GZip压缩失败");
            LogUtils.w(e);
        }

        return b;
    }

    public static String getReqId() {
        // A random UUID with dashes removed gives 32 hex characters.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        LogUtils.i("getReqId uuid:" + uuid);
        return uuid;
    }

    public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        LogUtils.i("---isSameDayOfMillis ms1:" + ms1 + ",ms2:" + ms2);
        final long interval = ms1 - ms2;
        // The interval test rejects stamps a day or more apart; toDay then compares local day
        // numbers. Example at UTC+8: 0 ms maps to day 0, while 57,600,000 ms (16:00 UTC) plus the
        // 28,800,000 ms offset reaches 86,400,000 and maps to day 1, so they differ.
        return interval < MILLIS_IN_DAY && interval > -MILLIS_IN_DAY
                && toDay(ms1) == toDay(ms2);
    }

    private static long toDay(long millis) {
        // Shifting by the zone offset before dividing makes day boundaries fall at local midnight
        // rather than UTC midnight.
        return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY;
    }

    /**
     * 获取到应用程序的名字
     *
     * @param context 上下文环境
     * @return 返回应用程序的名字
     */
    public static synchronized String getAppName(Context context) {
        String appName = null;
        try {
            // A label given as a literal string has labelRes 0, which makes getString throw; that
            // case and lookup failures all end in null.
            int labelRes = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 将六段字符串按位置交错拼接成一个key
     */
    public static String getKeyByString(String arrayA, String arrayB, String arrayC, String arrayD, String arrayE, String arrayF) {
        // Interleaves the six segments: character i of the result comes from segment i % 6 at
        // position i / 6. Example: "ab","cd","ef","gh","ij","kl" give a total of 12 and key
        // "acegikbdfhjl". With equal-length segments every index is in range; a segment too short
        // for its turn makes charAt throw StringIndexOutOfBoundsException.
        int abc = arrayA.length() + arrayB.length() + arrayC.length() + arrayD.length() + arrayE.length() + arrayF.length();
        String key = "";
        String longStr = arrayA + arrayB + arrayC + arrayD + arrayE + arrayF;
        LogUtils.i("len:" + abc);
        for (int i = 0; i < abc; i++) {
            int temp = i % 6;
            int tempLen = i / 6;
            LogUtils.i("temp:" + temp + ",i:" + i + ",pos:" + tempLen);
            if (temp == 0) {
                String cc = arrayA.charAt(tempLen) + "";
                key += cc;
            } else if (temp == 1) {
                String cc = arrayB.charAt(tempLen) + "";
                key += cc;
            } else if (temp == 2) {
                String cc = arrayC.charAt(tempLen) + "";
                key += cc;
            } else if (temp == 3) {
                String cc = arrayD.charAt(tempLen) + "";
                key += cc;
            } else if (temp == 4) {
                String cc = arrayE.charAt(tempLen) + "";
                key += cc;
            } else if (temp == 5) {
                String cc = arrayF.charAt(tempLen) + "";
                key += cc;
            }
        }
        return key;
    }
}
