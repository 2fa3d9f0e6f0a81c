/*
 * Wraps one-time setup of ATSDK, giving it the log flag, the GDPR upload level and a list of
 * denied device-info fields before ATSDK.init is called. The static sInit flag gates doInit, so
 * repeated init calls do nothing. resetinit clears the flag when a new non-empty app id arrives,
 * and updateGDPRConsent reapplies the consent level only after setup.
 */
package com.zendalia.ssp.base.core.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.sdk.privacy.PrivacyComplianceChecker;

public class ToponAdInitManager {
    private static boolean sInit = false;
    private static String sAppid;

    /**
     * Reinitializes only for a non-empty appid that differs from the last one stored here. init
     * does not record sAppid, so the first resetinit after init runs setup again even for the same
     * id.
     */
    public static void resetinit(Context context , String appid ,String appkey){
        if (!TextUtils.isEmpty(appid)  && !appid.equals(sAppid)){
            sInit = false;
            doInit(context , appid , appkey);
            sAppid = appid;
        }
    }

    public static synchronized void init(Context context , String appid ,String appkey){
        doInit(context , appid , appkey);
    }

    private static void doInit(Context context , String appid ,String appkey){
        Log.i("ToponAdInitManager" , "doInit sInit:"+sInit + "," + "appid:"+appid + ","+"appkey:");
        if (!sInit){
            ATSDK.setNetworkLogDebug(LogUtils.mIsShowLog);
            ATSDK.setGDPRUploadDataLevel(context, getUserConsentValue());
            ATSDK.deniedUploadDeviceInfo("android_id", "os_vn", "os_vc", "brand",
                    "mnc", "mcc", "ua", "android_id", "amazon_id",
                    "t_mem", "c_num", "t_store", "cpu", "isroot",
                    "isagent", "bld_type", "bld_tags", "bld_user",
                    "bld_radio", "bld_bootloader", "bld_hardware", "bld_host",
                    "bld_codename", "bld_incremental", "bld_serial", "bld_display",
                    "bld_version_codes", "bld_board");
            ATSDK.init( context  ,  appid ,  appkey);
            // Set only after ATSDK.init returns, so an exception there leaves a later call free to
            // try again.
            sInit = true;
        }
    }

    public static void updateGDPRConsent(Context context){
        if (sInit){
            ATSDK.setGDPRUploadDataLevel(context, getUserConsentValue());
        }
    }

    private static int getUserConsentValue(){
        boolean userConsent = PrivacyComplianceChecker.isUserConsent();
        // Returns 1 when the user has not consented and 0 when they have.
        return  !userConsent ? 1 : 0;
    }
}
