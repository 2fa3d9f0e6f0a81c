/*
 * Checks the device's connectivity and holds static string constants that KeyUtil assembles into
 * keys.
 */
package com.zendalia.ssp.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** Pieces of the AES keys (see KeyUtil): placeholders. */
    public static final String KEY_UTIL_PRIVATE_KEY_ARRAY1 = "xxxxx";
    public static final String KEY_UTIL_IV_KEY_ARRAY1 = "xx";
    public static final String KEY_UTIL_PRIVATE_WEB_KEY_ARRAY1 = "xx";
    public static final String KEY_UTIL_IV_WEB_KEY_ARRAY1 = "xx";
    public static final String KEY_UTIL_PRIVATE_RECOMMEND_KEY_ARRAY1 = "xx";
    public static final String KEY_UTIL_IV_RECOMMEND_KEY_ARRAY1 = "xx";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both end in false. A network
        // that is still connecting is also false, because isConnected is false then.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
