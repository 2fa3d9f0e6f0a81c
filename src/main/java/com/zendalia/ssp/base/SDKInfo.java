package com.zendalia.ssp.base;

/**
 * Build facts of the SDK. The keys and the KEY_UTIL_* pieces of the AES keys (see KeyUtil and
 * CuidUtils) are placeholders.
 */
public class SDKInfo {

    /** True only in monkey-test builds, which send clicks to a fixed test page. */
    public static boolean isMonkeyTest = false;

    public static final String AUTH_KEY = "xxxxxxxxxxxxxxxx";
    public static final String AUTH_TOKEN_ID = "xxxxxxxxxxxxxxxx";
    public static final String UNIQUE_KEY = "xxxxxxxxxxxxxxxx";

    public static final String KEY_UTIL_PRIVATE_KEY_ARRAY1 = "xxxxx";
    public static final String KEY_UTIL_IV_KEY_ARRAY1 = "xxx";
    public static final String KEY_UTIL_PRIVATE_WEB_KEY_ARRAY1 = "xxx";
    public static final String KEY_UTIL_IV_WEB_KEY_ARRAY1 = "xxx";
    public static final String KEY_UTIL_PRIVATE_RECOMMEND_KEY_ARRAY1 = "xxx";
    public static final String KEY_UTIL_IV_RECOMMEND_KEY_ARRAY1 = "xxx";
    public static final String KEY_UTIL_PRIVATE_CUID_KEY_ARRAY1 = "xxx";
}
