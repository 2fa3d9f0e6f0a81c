/*
 * Keeps two process-wide switches, logging and auto connection, both off by default. They are
 * plain static fields read and written without synchronization.
 */
package com.talletia.sdk.cleanup.common;

class RuntimeConfig {
    /**
     * Zlog.d reads this, so it gates only debug-level output.
     */
    private static boolean sLogEnabled = false;

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    public static void setLogEnabled(boolean logEnabled) {
        RuntimeConfig.sLogEnabled = logEnabled;
    }
    /**
     * 自动搜索连接开关
     */
    private static boolean sAutoConnectionSwitch = false;

    public static boolean isAutoConnectionSwitch() {
        return sAutoConnectionSwitch;
    }

    public static void setAutoConnectionSwitch(boolean autoConnectionSwitch) {
        RuntimeConfig.sAutoConnectionSwitch = autoConnectionSwitch;
    }



}
