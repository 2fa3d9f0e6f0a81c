/*
 * Holds a process-wide static debug flag that is written through setDebugMode.
 */
package com.talletia.storagecleanup.utils;

public class DebugMode {
    private static boolean sDebugMode = false;
    public static void setDebugMode(boolean enable) {
        sDebugMode = enable;
    }

    public static boolean isDebugMode() {
        return false;
    }
}
