/*
 * Keeps one static consent flag derived from a stored purpose-consent string, and routes dialog,
 * reset and test-device calls to UmpWrapper. Callers show the dialog with requestUMPConsent, read
 * the stored string with readUmpConsentInfo, and pass that string to updateUserConsent, which
 * recomputes the flag and then notifies two ad init managers.
 */
package com.zendalia.ssp.sdk.privacy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.common.PangleAdInitManager;
import com.zendalia.ssp.base.core.common.ToponAdInitManager;

/**
 * @file: com.zendalia.ssp.sdk.privacy
 * @description: 隐私合规检测，除了接入sdk必须的合规声明还需要弹窗进行用户权限确认
 */

public class PrivacyComplianceChecker {
    private static final String TAG = "PrivacyComplianceChecker";
    /**
     * Stays false until initUserConsent or updateUserConsent runs; requestUMPConsent alone does
     * not change it.
     */
    private static boolean isUserConsent = false;

    public static void initUserConsent(String umpString){
        isUserConsent = isUserConsent(umpString);
    }

    public static void requestUMPConsent(Activity activity, PrivacyComplianceChecker.RequestListener requestListener){
        UmpWrapper.showUMPConsentDialog(activity, requestListener);

    }

    /**
     * The flag is updated before the managers are notified, so any isUserConsent() read during
     * those calls returns the new value.
     */
    public static void updateUserConsent(Activity activity, String umpString){
        initUserConsent(umpString);
        //请在此处通知订阅的sdk用户同意确认
        //Toponsdk
        ToponAdInitManager.updateGDPRConsent(activity);
        //Pangle sdk
        PangleAdInitManager.updateGDPRConsent();

    }

    public static void resetConsent(Activity activity){
        UmpWrapper.reset(activity);
    }

    public static void setTestDeviceId(String testDeviceId){
        UmpWrapper.setTestDeviceId(testDeviceId);
    }

    public static boolean isUserConsent(){
        return isUserConsent;
    }

    /**
     * For example, "11111111111" gives true, while "1111111111" (ten digits) or "11111111110"
     * gives false; null or empty input also gives false.
     */
    public static boolean isUserConsent(String umpString){
        boolean isUserConsent = false;
        //至少11位且全部为1才视为用户同意
        if(!TextUtils.isEmpty(umpString) && umpString.length() >= 11){
            isUserConsent = umpString.matches("^[1]+$");
        }
        return isUserConsent;
    }

    public static String readUmpConsentInfo(Context context){
        return UmpWrapper.readConsentInfo(context);
    }


    public interface RequestListener {
        void onCheck(boolean canRequestAds);
    }
}
