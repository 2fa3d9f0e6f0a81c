package com.anythink.core.api;

import android.content.Context;

/**
 * Stand-in for TopOn (AnyThink) SDK: ATSDK, with the calls the ad SDK makes. The stand-in collects and sends nothing, so the
 * settings are only kept.
 */
public class ATSDK {

    private static boolean sDebug;
    private static int sUploadDataLevel;
    private static String[] sDeniedInfo = new String[0];
    private static String sAppId;

    public static void setNetworkLogDebug(boolean debug) {
        sDebug = debug;
    }

    /** 0: the user consents to personalised data use, 1: not. */
    public static void setGDPRUploadDataLevel(Context context, int level) {
        sUploadDataLevel = level;
    }

    public static void deniedUploadDeviceInfo(String... keys) {
        sDeniedInfo = keys;
    }

    public static void init(Context context, String appId, String appKey) {
        sAppId = appId;
    }
}
