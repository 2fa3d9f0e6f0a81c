/*
 * Stores app-wide settings as string key-value rows in a content provider table and reads them
 * back as boolean, int, long or string. Each typed read first checks an in-memory map, queries the
 * row only on a miss, then parses and caches the value. Each typed write updates the row, inserts
 * one when no row matched, and caches the value only when a row was written. A single shared
 * instance is created lazily, and whichever getInstance overload runs first fixes the resolver it
 * uses. The named getters and setters wrap these typed calls with fixed keys and defaults.
 */
package com.talletia.storagecleanup.provider.settings;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.talletia.storagecleanup.MainApp;

import java.util.HashMap;
import java.util.Map;

public class GlobalSettings {
    /**
     * Selection used by every query and update: it matches rows whose key column equals the single
     * bound argument.
     */
    private static final String WHERE_CLAUSE = GlobalSettingsData.KEY_KEY + "=?";
    /**
     * volatile so the unlocked first check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile GlobalSettings sInstance;
    private static final String KEY_AGREEMENT_ACCEPTED = "agreement_accepted";
    private static final String KEY_PRIVACY_POLICY_URL = "privacy_policy_url";
    private static final String KEY_AGREE_USER_EXPERIENCE = "agree_user_experience";
    private static final String KEY_PERSONALIZED_AD_ALLOW = "personalized_advertising_push";
    private static final String KEY_LAST_FINE_TRASH_SCAN_TIMESTAMPS = "last_fine_trash_scan_timestamps";
    private static final String KEY_LAST_SCAN_LARGE_FILE_TIMESTAMPS = "key_last_scan_large_file_timestamps";
    private static final String KEY_LAST_CHECK_RULES_VERSION_TIMESTAMPS = "last_check_rules_version_timestamps";
    private static final String KEY_LAST_CHECK_UPDATE_TIME = "last_check_update_time";
    private static final String KEY_LAST_CHECK_UPDATE_RESULT = "last_check_update_result";
    private static final String KEY_LAST_REQUEST_PACKAGE_USAGE_STATS_PERMISSION_TIMESTAMPS = "key_last_request_package_usage_stats_permission_timestamps";
    private static final String KEY_NEED_MIND_REQUEST_PACKAGE_USAGE_STATS_PERMISSION = "key_need_mind_request_package_usage_stats_permission";
    private static final String KEY_INIT_UNUSUAL_APP_DB = "key_init_unusual_app_db";
    private final LocalContentResolver mLocalContentResolver;
    /**
     * Holds parsed values by setting key so repeat reads skip the provider; only the typed read
     * and write methods fill it, and nothing here clears it.
     */
    private final Map<String, Object> mCache;

    /**
     * Double-checked locking: once the instance is set it is returned without locking; the first
     * call builds it from MainApp.sInstance's content resolver.
     */
    public static GlobalSettings getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (GlobalSettings.class) {
            if (sInstance == null) {
                sInstance = new GlobalSettings(MainApp.sInstance.getContentResolver());
            }
            return sInstance;
        }
    }

    /**
     * Same lazy singleton, but the caller supplies the resolver; if an instance already exists the
     * argument is ignored and the existing instance is returned.
     */
    public static GlobalSettings getInstance(LocalContentResolver localContentResolver) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (GlobalSettings.class) {
            if (sInstance == null) {
                sInstance = new GlobalSettings(localContentResolver);
            }
            return sInstance;
        }
    }

    private GlobalSettings(LocalContentResolver contentResolver) {
        mLocalContentResolver = contentResolver;
        mCache = new HashMap<>();
    }

    /**
     * Wraps the platform resolver so that, with either constructor, all provider access goes
     * through mLocalContentResolver.
     */
    private GlobalSettings(ContentResolver contentResolver) {
        mLocalContentResolver = new LocalContentResolver(contentResolver);
        mCache = new HashMap<>();
    }

    /**
     * Builds, without running it, an update operation that sets the value column on rows whose key
     * matches.
     */
    private ContentProviderOperation buildContentProviderOp(String key, String value) {
        return ContentProviderOperation.newUpdate(GlobalSettingsData.CONTENT_URI)
                .withValue(GlobalSettingsData.KEY_VALUE, value)
                .withSelection(WHERE_CLAUSE, new String[]{key})
                .build();
    }

    /**
     * Converts the value with toString before building, e.g. Long 42 becomes "42"; a null value
     * stays null.
     */
    private ContentProviderOperation buildContentProviderOp(String key, Object value) {
        return buildContentProviderOp(key, value == null ? null : value.toString());
    }

    /**
     * A cache hit returns at once; otherwise a missing or empty stored value yields defaultValue
     * without caching, so later calls query again. Any stored text other than "true" in any letter
     * case parses to false.
     */
    public boolean readBoolean(String key, boolean defaultValue) {
        Boolean booleanValue = (Boolean) mCache.get(key);
        if (booleanValue == null) {
            String value = readParameter(key);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            booleanValue = Boolean.parseBoolean(value);
            mCache.put(key, booleanValue);
        }
        return booleanValue;
    }

    public void writeBoolean(String key, Boolean value) {
        // Caches only when writeParameter reports a written row; a null value throws
        // NullPointerException on toString before any write.
        if (writeParameter(key, value.toString()) != 0) {
            mCache.put(key, value);
        }
    }

    /**
     * Same flow as readBoolean; stored text that is not a decimal int makes parseInt throw
     * NumberFormatException, and nothing is cached.
     */
    public int readInteger(String key, int defaultValue) {
        Integer integerValue = (Integer) mCache.get(key);
        if (integerValue == null) {
            String value = readParameter(key);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            integerValue = Integer.parseInt(value);
            mCache.put(key, integerValue);
        }
        return integerValue;
    }

    public void writeInteger(String key, Integer value) {
        if (writeParameter(key, value.toString()) != 0) {
            mCache.put(key, value);
        }
    }

    /**
     * Same flow as readInteger, but parses with Long.parseLong.
     */
    public long readLong(String key, long defaultValue) {
        Long longValue = (Long) mCache.get(key);
        if (longValue == null) {
            String value = readParameter(key);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            longValue = Long.parseLong(value);
            mCache.put(key, longValue);
        }
        return longValue;
    }

    /**
     * A missing row or null column returns "" and is not cached; a stored empty string is cached
     * and returned as is.
     */
    public String readString(String key) {
        String stringValue = (String) mCache.get(key);
        if (stringValue == null && !mCache.containsKey(key)) {
            stringValue = readParameter(key);
            if (stringValue == null) {
                return "";
            }
            mCache.put(key, stringValue);
        }
        return stringValue;
    }

    public void writeString(String key, String value) {
        if (writeParameter(key, value) != 0) {
            mCache.put(key, value);
        }
    }

    /**
     * Returns 0 whatever the write outcome; the cache follows the same rule as the other writers.
     */
    public long writeLong(String key, Long value) {
        if (writeParameter(key, value.toString()) != 0) {
            mCache.put(key, value);
        }
        return 0;
    }

    /**
     * Returns the value column of the first row matching key, or null when key is null or no row
     * matches.
     */
    private String readParameter(String key) {
        if (key == null) {
            return null;
        }
        String value = null;
        Cursor cursor = null;
        try {
            cursor = mLocalContentResolver.query(GlobalSettingsData.CONTENT_URI,
                                                 null,
                                                 WHERE_CLAUSE,
                                                 new String[]{key},
                                                 null);
            // A null cursor from the resolver becomes a NullPointerException naming the settings
            // URI instead of failing later on moveToFirst.
            CursorUtil.assertCursorIsNotNull(cursor, GlobalSettingsData.CONTENT_URI);
            if (!cursor.moveToFirst()) {
                return value;
            }
            // Throws IllegalArgumentException if the result has no value column.
            int index = cursor.getColumnIndexOrThrow(GlobalSettingsData.KEY_VALUE);
            value = cursor.getString(index);
        } finally {
            // Runs on every path, including the early return and any thrown exception;
            // CursorUtil.close skips a null cursor.
            CursorUtil.close(cursor);
        }
        return value;
    }

    /**
     * Returns the number of rows written: 0 when key or value is null, the update count when rows
     * matched (2 if two rows share the key), otherwise 1 after an insert.
     */
    private int writeParameter(String key, String value) {
        int result = 0;
        if (key != null && value != null) {
            ContentValues values = new ContentValues();
            values.put(GlobalSettingsData.KEY_VALUE, value);
            String[] params = new String[]{key};
            int updated = mLocalContentResolver.update(GlobalSettingsData.CONTENT_URI, values, WHERE_CLAUSE, params);
            // No existing row: insert it and report one row written
            if (updated == 0) {
                insertParameter(key, value);
                result = 1;
            } else {
                result = updated;
            }
        }
        return result;
    }

    /**
     * Adds a new row holding both key and value; the null checks repeat writeParameter's so they
     * still hold if this is called directly.
     */
    private void insertParameter(String key, String value) {
        if (key != null && value != null) {
            ContentValues values = new ContentValues();
            values.put(GlobalSettingsData.KEY_KEY, key);
            values.put(GlobalSettingsData.KEY_VALUE, value);
            mLocalContentResolver.insert(GlobalSettingsData.CONTENT_URI, values);
        }
    }

    /**
     * Stores the flag as integer 1 or 0; hasAccepted treats any positive stored value as accepted
     * and an absent value as 0.
     */
    public void setAccepted(boolean accepted) {
        writeInteger(KEY_AGREEMENT_ACCEPTED, accepted ? 1 : 0);
    }

    public boolean hasAccepted() {
        return readInteger(KEY_AGREEMENT_ACCEPTED, 0) > 0;
    }

    public String getPrivacyUrl() {
        return readString(KEY_PRIVACY_POLICY_URL);
    }

    public void savePrivacyPolicyUrl(String updatedPrivacyUrl) {
        writeString(KEY_PRIVACY_POLICY_URL, updatedPrivacyUrl);
    }

    public void setAgreeUserExperience(boolean agree) {
        writeInteger(KEY_AGREE_USER_EXPERIENCE, agree ? 1 : 0);
    }

    /**
     * Defaults to 1, so the user counts as agreeing until false is stored.
     */
    public boolean isAgreeUserExperience() {
        return readInteger(KEY_AGREE_USER_EXPERIENCE, 1) > 0;
    }

    /**
     * Also counts as allowed when no value is stored.
     */
    public boolean isPersonalAdAllowed() {
        return readInteger(KEY_PERSONALIZED_AD_ALLOW, 1) > 0;
    }

    public void setPersonalAdAllowed(boolean allowed) {
        writeInteger(KEY_PERSONALIZED_AD_ALLOW, allowed ? 1 : 0);
    }

    public void setLastCheckRulesVersionTimestamps(long timestamps) {
        writeLong(KEY_LAST_CHECK_RULES_VERSION_TIMESTAMPS, timestamps);
    }

    /**
     * -1 means no check has been recorded; getLastScanLargeFileTimestamps uses the same default.
     */
    public long getLastCheckRulesVersionTimestamps() {
        return readLong(KEY_LAST_CHECK_RULES_VERSION_TIMESTAMPS, -1);
    }

    public void setLastScanLargeFileTimestamps(long timestamps) {
        writeLong(KEY_LAST_SCAN_LARGE_FILE_TIMESTAMPS, timestamps);
    }

    public long getLastScanLargeFileTimestamps() {
        return readLong(KEY_LAST_SCAN_LARGE_FILE_TIMESTAMPS, -1);
    }

    public void setLastFineTrashScanTimestamps(long timestamps) {
        writeLong(KEY_LAST_FINE_TRASH_SCAN_TIMESTAMPS, timestamps);
    }

    /**
     * Defaults to 0, unlike the -1 used by the other timestamp getters.
     */
    public long getLastFineTrashScanTimestamps() {
        return readLong(KEY_LAST_FINE_TRASH_SCAN_TIMESTAMPS, 0);
    }

    /**
     * The time is always written, but the result only when positive, so a result of 0 or below
     * leaves the previously stored result in place.
     */
    public void setLastCheckUpdateResult(long timestamps, int result) {
        writeLong(KEY_LAST_CHECK_UPDATE_TIME, timestamps);
        if (result > 0) {
            writeInteger(KEY_LAST_CHECK_UPDATE_RESULT, result);
        }
    }

    public long getLastCheckUpdateTime() {
        return readLong(KEY_LAST_CHECK_UPDATE_TIME, -1);
    }

    public int getLastCheckUpdateResult() {
        // Returns -1 until a positive result has been stored.
        return readInteger(KEY_LAST_CHECK_UPDATE_RESULT, -1);
    }

    /**
     * Stored as "true"/"false" text via writeBoolean; defaults to true when absent.
     */
    public boolean needMindRequestPackageUsageStatsPermission() {
        return readBoolean(KEY_NEED_MIND_REQUEST_PACKAGE_USAGE_STATS_PERMISSION, true);
    }

    public void setNeedMindRequestPackageUsageStatsPermission(boolean needMind) {
        writeBoolean(KEY_NEED_MIND_REQUEST_PACKAGE_USAGE_STATS_PERMISSION, needMind);
    }

    /**
     * Defaults to false until setInitUnusualAppDb stores a value.
     */
    public boolean isInitUnusualAppDb() {
        return readBoolean(KEY_INIT_UNUSUAL_APP_DB, false);
    }

    public void setInitUnusualAppDb(boolean isInit) {
        writeBoolean(KEY_INIT_UNUSUAL_APP_DB, isInit);
    }

}
