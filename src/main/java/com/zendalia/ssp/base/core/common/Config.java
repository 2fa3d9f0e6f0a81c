package com.zendalia.ssp.base.core.common;

import android.os.Build;

import com.zendalia.ssp.base.core.common.uid.IdManager;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;

/** The SDK's settings and the device and app facts it sends with each request. */
public class Config {

    public enum NetEnvironment {
        DEBUG, ONLINE
    }

    public static final String SDK_NAME = "SSP_SDK";
    public static final String SDK_CHANNEL = "ssp";
    public static final String SDK_VERSION = Utils.getSDKVer();

    /**
     * The key under which ImageLoader keeps a view's bitmap (View.setTag(int, Object)). View takes
     * any key outside the framework's package (0x01); this one is in no resource package.
     */
    public static final int TAG_BITMAP_KEY = 0x2f000001;

    public static String mAppId = "";
    public static String mPorviderName;
    public static String make = Build.MANUFACTURER;
    /** Least time between two banner requests, in ms; the ad server may change it. */
    public static long BANNER_REQUEST_INTERVAL = 30 * 1000L;

    private static NetEnvironment mNetEnvironment = NetEnvironment.ONLINE;

    public static void setNetEnvironment(NetEnvironment netEnvironment) {
        mNetEnvironment = netEnvironment;
    }

    public static NetEnvironment getNetEnvironment() {
        return mNetEnvironment;
    }

    public static void init(String appId) {
        mAppId = appId;
    }

    public static String getReqId() {
        return SystemUtils.getReqId();
    }

    public static String getCuid() {
        return CuidUtils.getCuid();
    }

    public static String getUniqueId() {
        return IdManager.getInstance().getUniqueId(Utils.getContext());
    }

    public static String getVendor() {
        return SystemUtils.getVendor();
    }

    public static String getDeviceModel() {
        return SystemUtils.getDeviceModel();
    }

    public static String getAppVersion() {
        return SystemUtils.getAppVer();
    }

    public static int getAppVerCode() {
        return SystemUtils.getAppVerCode();
    }

    public static String getAppPackageName() {
        return Utils.getContext().getPackageName();
    }
}
