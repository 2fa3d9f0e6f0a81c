/*
 * Holds the keys, time spans and package names for the cleanup settings, plus small accessors that
 * read and write them. Notification and auto-clean switches live in GlobalSettings. Flags such as
 * auto library update, the app-data order and the usage-permission reminder live in the CLEAR_INFO
 * shared preferences through SettingUtils. Notification checks go through a master switch: while
 * TRASH_NOTIFY_ENABLE is on, every per-type check reports enabled. Turning auto clean on or off
 * also records a time in AutoCleanLog.
 */
package com.talletia.storagecleanup.engineadapter;

import android.content.SharedPreferences;

import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.setting.AutoCleanLog;
import com.talletia.storagecleanup.utils.SettingUtils;

import java.util.concurrent.TimeUnit;

public class ClearSettingUtils {
    /**
     * The product 86,400,000 is computed in int arithmetic before widening to long. It stays below
     * Integer.MAX_VALUE, and the multiples below are computed from the long value.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    public static final int AUTO_DELETE_INTERVAL_DAYS = 7;
    /**
     * 3 days equals 259,200,000 ms; the 7-day and 10-day values follow the same way.
     */
    public static final long DB_VALID_TIME = 3 * ONE_DAY; //3天
    public static final long CLEAR_ENTER_VALID_TIME = ONE_DAY * 7; //7天
    public static final long CLEAR_VALID_TIME = 10 * ONE_DAY; //有效期10天
    public static final String QUICK_SCAN_AT_NIGHT = "quick_scan_at_night";
    public static final String BACKGROUND_QUICK_SCAN_TIME = "background_quick_scan_time";
    public static final String BACKGROUND_DEEP_SCAN_TIME = "background_deep_scan_time";
    public static final String QUICK_SCAN_ENTER_TIME = "quick_scan_enter_time";
    public static final String QUICK_SCAN_CLEAR_TIME = "quick_scan_clear_time";
    public static final String DEEP_SCAN_APP_ENTER_TIME = "deep_scan_app_enter_time_";
    public static final String BACKGROUND_CLEAN_CACHE_ENABLE = "background_clean_cache_enable";
    public static final String BACKGROUND_CLEAN_CACHE_TIME = "background_clean_cache_time";
    public static final String CLEAR_INFO = "clear_info";// 记录cache信息
    public static final String QUICK_SCAN_SUCCESS_TIME = "quick_scan_success_time";// 记录完整扫描成功的时间
    public static final String QUICK_SCAN_CHECK_TIME = "quick_scan_check_time";
    public static final String TRASH_DB_UPDATE_TIME = "trash_db_update_time";
    public static final String DEEP_SCAN_SUCCESS_TIME = "deep_scan_success_time_type_";
    public static final String CACHE_TIME = "cache_time_type_";
    public static final String PUBLIC_CLEAR_INFO = "public_clear_info";
    public static final String CLEAR_NOTIFY_TIME = "clear_notify_time";
    public static final String FILE_TOTAL_COUNT = "file_total_count";
    public static final String QUICK_SCAN_TRASH_SIZE = "quick_scan_trash_size";
    public static final String QQ_PKG = "com.tencent.mobileqq";                    // QQ
    private static final String PREF_USAGE_PERMISSION_IS_NOT_REMIND = "is_not_remind";

    /**
     * Per-type notification keys gathered in one array, ordered as master, WeChat, QQ, app data,
     * big file and space size. Each string also exists as a single constant below.
     */
    public static final String[] NOTIFY_ENABLE = {"trash_notify_enable",
           "weixin_trash_notify_enable", "qq_trash_notify_enable","appdata_trash_notify_enable",
           "bigfile_trash_notify_enable","space_size_notify_enable"};

    public static final String APPDATA_TRASH_NOTIFY_ENABLE = "appdata_trash_notify_enable";
    public static final String BIGFILE_TRASH_NOTIFY_ENABLE = "bigfile_trash_notify_enable";
    public static final String SPACE_SIZE_NOTIFY_ENABLE = "space_size_notify_enable";
    public static final String IS_NOTIFY_APP_DATA_AT_LAST = "notify_app_data_last";
    public static final String APP_NOT_USED_NOTIFY_ENABLE = "app_unuse_notify_enable";
    public static final String WEIXIN_TRASH_NOTIFY_ENABLE = "weixin_trash_notify_enable";
    public static final String QQ_TRASH_NOTIFY_ENABLE = "qq_trash_notify_enable";
    public static final String TRASH_NOTIFY_ENABLE = "trash_notify_enable";

    public static final String AUTO_CLEAN_ENABLE = "auto_clean_enable";
    public static final String AUTO_UPDATE_CLEAN_LIB = "auto_update_clean_lib";
    public static final String SCAN_APK_ENABLE = "scan_apk_enable";

    public static final String WEXIN_PKG = "com.tencent.mm";                      //微信

    public static boolean isTimeValid(long value, long compareValue) {
        // A value is valid when it is a positive timestamp within compareValue of now, in either
        // direction. For example, with DB_VALID_TIME a stamp two days old passes and one four days
        // old fails. Zero means never recorded, so it is invalid.
        return value > 0 && (Math.abs(System.currentTimeMillis() - value) < compareValue);
    }

    public static boolean isTrashNotifyEnable(String type) {
        // An unwritten master key reads as true.
        boolean isTrashEnable = GlobalSettings.getInstance().readBoolean(TRASH_NOTIFY_ENABLE, true);
        // The type's own key matters only when the master switch is off. For example, master off
        // and type key false gives false; an unwritten type key gives true.
        if (!isTrashEnable) {
            return GlobalSettings.getInstance().readBoolean(type, true);
        }
        return true;
    }

    public static boolean isAutoUpdateCleanLibEnable() {
        return SettingUtils.getBooleanSetting(SettingUtils.getSharedPreferences(CLEAR_INFO), AUTO_UPDATE_CLEAN_LIB, true);
    }

    public static void setAutoUpdateCleanLib(boolean enable) {
        SettingUtils.putBooleanSetting(SettingUtils.getSharedPreferences(CLEAR_INFO), AUTO_UPDATE_CLEAN_LIB, enable);
    }

    public static boolean isSpaceSizeNotifyEnable() {
        SharedPreferences sp = SettingUtils.getSharedPreferences(CLEAR_INFO);
        // When the master switch is off, the dedicated space-size key decides the result.
        return isTrashNotifyEnable(SPACE_SIZE_NOTIFY_ENABLE);
    }

    public static boolean isScanApkEnable() {
        SharedPreferences sp = SettingUtils.getSharedPreferences(CLEAR_INFO);
        // With TRASH_NOTIFY_ENABLE itself as the argument, the first check reduces to the master
        // switch: when the master is off, the fallback reads that same key and gets false. The
        // result is therefore true when the master is on or when SCAN_APK_ENABLE, which defaults
        // to true, is set.
        if (isTrashNotifyEnable(TRASH_NOTIFY_ENABLE) || SettingUtils.getBooleanSetting(sp, SCAN_APK_ENABLE, true)) {
            return true;
        }
        return false;
    }

    public static boolean isNotifyAppDataLast() {
        return SettingUtils.getBooleanSetting(SettingUtils.getSharedPreferences(CLEAR_INFO), IS_NOTIFY_APP_DATA_AT_LAST, false);
    }

    public static void setNotifyAppDataLast(boolean enable) {
        SettingUtils.putBooleanSetting(SettingUtils.getSharedPreferences(CLEAR_INFO), IS_NOTIFY_APP_DATA_AT_LAST, enable);
    }

    public static boolean isAppUsagePermissionNotRemind() { // 应用是否不提示权限
        // Defaults to false, so the permission prompt counts as wanted until this is set.
        return SettingUtils.getBooleanSetting(SettingUtils.getSharedPreferences(CLEAR_INFO), PREF_USAGE_PERMISSION_IS_NOT_REMIND, false);
    }

    public static void setAppUsagePermissionNotRemind(boolean isRemind) {
        // The value is stored as given under the not-remind key, so passing true makes
        // isAppUsagePermissionNotRemind return true.
        SettingUtils.putBooleanSetting(SettingUtils.getSharedPreferences(CLEAR_INFO), PREF_USAGE_PERMISSION_IS_NOT_REMIND, isRemind);
    }

    public static boolean canAutoClean() {
                return ClearSettingUtils.autoClearOpen();
    }

    public static boolean autoClearOpen() {
        // Defaults to true, so auto clean counts as on until it is explicitly turned off.
        return GlobalSettings.getInstance().readBoolean(BACKGROUND_CLEAN_CACHE_ENABLE, true);
    }

    public static void setClearOpen(boolean enable) {
        GlobalSettings.getInstance().writeBoolean(BACKGROUND_CLEAN_CACHE_ENABLE, enable);
        long now = System.currentTimeMillis();
        // Enabling records now as the time auto clean was opened. Disabling hands over to
        // AutoCleanLog.saveAutoCleanOpenedTime instead.
        if (enable) {
            AutoCleanLog.setLastAutoCleanOpenTime(now);
        } else {
            AutoCleanLog.saveAutoCleanOpenedTime();
        }
    }

    private static boolean lastAutoClearTimeLongEnough(){
        long lastAutoClearTime = SettingUtils.getLongSetting(SettingUtils.getSharedPreferences(CLEAR_INFO), BACKGROUND_CLEAN_CACHE_TIME, 0);
        // A missing time reads as 0, which always counts as long enough. Otherwise more than 7
        // days (604,800,000 ms) must have passed since the last auto clean.
        return System.currentTimeMillis() - lastAutoClearTime > TimeUnit.DAYS.toMillis(AUTO_DELETE_INTERVAL_DAYS);
    }
}
