/*
 * Tells whether the device has a connected active network, asking ConnectivityManager on each call
 * so nothing is cached.
 */
package com.talletia.sdk.cleanup.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // A network can be active but not yet connected, for instance while it is
                    // connecting, so isConnected decides rather than the mere presence of
                    // networkInfo.
                    return networkInfo.isConnected();
                }
            }
        }
        return false;
    }
}
