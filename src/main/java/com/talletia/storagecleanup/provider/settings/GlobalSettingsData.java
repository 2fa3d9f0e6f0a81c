/*
 * Holds the provider authority, content URI and column names of the key-value settings table that
 * GlobalSettings queries, updates and inserts into.
 */
package com.talletia.storagecleanup.provider.settings;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class GlobalSettingsData {
    static final String AUTHORITY = "com.talletia.storagecleanup.settings";
    private static final String SETTING_TABLE = "setting";
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SETTING_TABLE);
    static final String KEY_KEY = "key";
    static final String KEY_VALUE = "value";
    static final Map<String, Object> SETTINGS_KEY_DEFAULT_VALUE = new HashMap<>();
}
