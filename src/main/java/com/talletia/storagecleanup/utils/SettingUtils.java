/*
 * Wraps SharedPreferences for the app with typed getters and putters. Each comes in overloads that
 * either open the shared "settings" file or act on a SharedPreferences passed in. Files are always
 * opened from the application instance returned by MainApp.getDefault, so the Context parameters
 * of these overloads are not used. Every write commits synchronously.
 */
package com.talletia.storagecleanup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.storagecleanup.MainApp;

public class SettingUtils {
    /**
     * Name of the preference file behind every overload that takes no SharedPreferences argument.
     */
    public static final String                SETTING_PREFERENCES                  = "settings";
    /**
     * These constants are only declared here; callers pass them as keys or names to the helpers
     * below.
     */
    public static final String                 IPTABLES_INIT_COMPLETE               = "iptables_init_complete";
    public static final String                HEARTY_SERVICE_APP_PREFERENCE           = "HeartyServiceAppData";
    public static final String                 NEED_SHOW_PRIVACY                    = "need_show_privacy";
    public static final String PREF_HAS_PRIVACY_BROADCAST = "has_privacy_broadcast";
    public static final String                PREF_PRIVACY_POLICY_URL              = "privacy_policy_url";
    public static final String                ACTION_TO_RUN                        = "action_to_run";
    public static final String                FLAGS_TO_RUN                         = "flags_to_run";
    public static final String                CATEGORY_TO_RUN                      = "category_to_run";
    public static final String                INTENT_TO_RUN                        = "intent_to_run";
    public static final String INTERNET_ACCESS_STATE                        = "internet_access_state";

    public static final String                CURRENT_THEME                        = "current_theme";
    public static final String                INTERCEPT_SETTING_SMS_ENABLE         = "intercept_setting_sms_enable";
    public static final String                SMS_INTERCEPT_USER_EXPERIENCE_NOTICE_SHOWN = "sms_intercept_user_experience_notice_shown";
    public static final String                ACCEPT_SMS_INTERCEPT_USER_EXPERIENCE = "accept_sms_intercept_user_experience";
    public static final String                HEALTHY_USE_PHONE_PASSWORD_ENABLED   = "healthy_use_phone_password_enabled";
    public static final String                HEALTHY_USE_PHONE_NOTIFY_ENABLE      = "healthy_use_phone_notify_enable";
    public static final String                APP_AUTORUN_RELATE_NOTIFICATION_ENABLE = "autorun_relate_notification_enable";

    public static final String PREF_INIT_FLAG = "init_flag";
    public static final String PREF_USER_ENTER_FLAG = "user_enter";
    public static final String PREF_USER_FIRST_USE_FLAG = "user_first_use";
    public static final String PREF_VIRUSDB_AUTO_UPDATE_ONLY_WIFI = "virusdb_auto_update_only_wifi";
    public static final String PREF_VIRUSDB_AUTO_UPDATE_ENABLE = "virusdb_auto_update_enable";
    public static final String PREF_VIRUS_AUTO_UPDATE_CHECK_MODE = "virusdb_auto_update_check_mode";
    public static final String PREF_USER_FIRST_ENTER_INTERCEPT_FLAG = "user_first_enter_intercept";

    public static final String SHOW_LEFT_ROM_SPACE_KEY = "show_left_rom_space";

    /**
     * The context argument is ignored; the file comes from the application instance.
     */
    public static SharedPreferences getSettingSharedPreferences(Context context)
    {
        return getSharedPreferences(SETTING_PREFERENCES);
    }

    /**
     * MODE_MULTI_PROCESS makes the framework check whether another process changed the file
     * whenever it is requested again.
     */
    public static SharedPreferences getSharedPreferences(String name) {
        return MainApp.getDefault().getSharedPreferences(name,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * The boxed default is unboxed for getBoolean, so a null defaultValue throws
     * NullPointerException. A key stored with another type throws ClassCastException.
     */
    public static boolean getBooleanSetting(Context context, String key, Boolean defaultValue) {

        return getSharedPreferences(SETTING_PREFERENCES).getBoolean(key, defaultValue);
    }
    public static boolean getBooleanSetting(String key, Boolean defaultValue) {

        return getSharedPreferences(SETTING_PREFERENCES).getBoolean(key, defaultValue);
    }

    /**
     * Reads from whatever file the caller opened, so keys are not limited to the settings file.
     */
    public static boolean getBooleanSetting(SharedPreferences sp, String key, boolean defaultValue)
    {
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * commit writes to disk before returning, blocking the calling thread, and its success result
     * is dropped. A null value throws NullPointerException on unboxing.
     */
    public static void putBooleanSetting(Context context, String key, Boolean value) {
        getSharedPreferences(SETTING_PREFERENCES).edit().putBoolean(key, value).commit();
    }

    public static void putBooleanSetting(String key, Boolean value) {
        getSharedPreferences(SETTING_PREFERENCES).edit().putBoolean(key, value).commit();
    }

    public static void putBooleanSetting(SharedPreferences sp, String key, boolean value)
    {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * Returns defaultValue, which may be null, when the key is absent.
     */
    public static String getStringSetting(Context context, String key, String defaultValue)
    {
        return getSharedPreferences(SETTING_PREFERENCES).getString(key, defaultValue);
    }

    public static String getStringSetting(String key, String defaultValue)
    {
        return getSharedPreferences(SETTING_PREFERENCES).getString(key, defaultValue);
    }

    public static String getStringSetting(SharedPreferences sp, String key, String defaultValue)
    {
        return sp.getString(key, defaultValue);
    }

    /**
     * A null value removes the key instead of storing anything.
     */
    public static void putStringSetting(Context context, String key, String value)
    {
        getSharedPreferences(SETTING_PREFERENCES).edit().putString(key, value).commit();
    }

    public static void putStringSetting(String key, String value)
    {
        getSharedPreferences(SETTING_PREFERENCES).edit().putString(key, value).commit();
    }

    public static void putStringSetting(SharedPreferences sp, String key, String value)
    {
        sp.edit().putString(key, value).commit();
    }

    /**
     * Values are typed, so reading a key stored as a long or a string through this getter throws
     * ClassCastException.
     */
    public static int getIntSetting(Context context, String key, int defaultValue) {

        return getSharedPreferences(SETTING_PREFERENCES).getInt(key, defaultValue);
    }
    public static int getIntSetting(String key, int defaultValue) {

        return getSharedPreferences(SETTING_PREFERENCES).getInt(key, defaultValue);
    }
    public static int getIntSetting(SharedPreferences sp, String key, int defaultValue) {

        return sp.getInt(key, defaultValue);
    }

    public static void putIntSetting(Context context, String key, int value) {
        getSharedPreferences(SETTING_PREFERENCES).edit().putInt(key, value).commit();
    }

    public static void putIntSetting(String key, int value) {
        getSharedPreferences(SETTING_PREFERENCES).edit().putInt(key, value).commit();
    }

    public static void putIntSetting(SharedPreferences sp, String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public static long getLongSetting(Context context, String key, long defaultValue) {

        return getSharedPreferences(SETTING_PREFERENCES).getLong(key, defaultValue);
    }
    /**
     * Like the int getter, this throws ClassCastException if the key was stored with a different
     * type.
     */
    public static long getLongSetting(SharedPreferences sp, String key, long defaultValue) {

        return sp.getLong(key, defaultValue);
    }

    public static void putLongSetting(Context context, String key, long value) {
        getSharedPreferences(SETTING_PREFERENCES).edit().putLong(key, value).commit();
    }

    public static void putLongSetting(SharedPreferences sp, String key, long value) {
        sp.edit().putLong(key, value).commit();
    }
}
