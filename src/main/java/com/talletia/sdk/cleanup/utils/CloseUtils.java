/*
 * Closes any Closeable so that a failing close never reaches the caller; the exception is only
 * printed.
 */
package com.talletia.sdk.cleanup.utils;

import java.io.Closeable;

public class CloseUtils {
    /**
     * Closes without throwing; null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
