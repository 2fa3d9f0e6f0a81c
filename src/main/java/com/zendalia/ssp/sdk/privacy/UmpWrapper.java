/*
 * Wraps the User Messaging Platform: it requests a consent info update, shows the consent form
 * when required, and tells a listener whether ads may be requested. It also clears stored consent
 * and reads the IAB TCF purpose-consent string that the platform saves in default shared
 * preferences.
 */
package com.zendalia.ssp.sdk.privacy;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * @file: com.zendalia.ssp.sdk.privacy
 */
public class UmpWrapper {
    private static final String TAG = "UmpWrapper";
    /**
     * Static, so it applies to every later dialog request until it is replaced; an empty or null
     * value turns the debug settings off.
     */
    private static String testDeviceId;
    public static void setTestDeviceId(String testDeviceId) {
        UmpWrapper.testDeviceId = testDeviceId;
    }
    public static void reset(Activity activity){
        UserMessagingPlatform.getConsentInformation(activity).reset();
    }


    static void showUMPConsentDialog(Activity activity, PrivacyComplianceChecker.RequestListener requestListener) {
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        // With a test device id, the request forces the EEA debug geography for that hashed device
        // id, so the form can be tested outside that region.
        if (!TextUtils.isEmpty(testDeviceId)) {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(testDeviceId).build();
            paramsBuilder.setConsentDebugSettings(debugSettings);
        }
        ConsentRequestParameters params = paramsBuilder.build();

        //显示隐私保护弹窗
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // The form step runs only after the info update succeeds. Each path calls the listener
        // once, with false on any error, and a null listener is skipped.
        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                if (formError != null) {
                    Log.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    if (requestListener != null) {
                        requestListener.onCheck(false);
                    }
                    return;
                }
                if (requestListener != null) {
                    // canRequestAds() is read after the form step completes, so it reflects the
                    // choice just made.
                    requestListener.onCheck(consentInformation.canRequestAds());
                }
            });
        }, formError -> {
            // Handle the error.
            Log.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
            if (requestListener != null) {
                requestListener.onCheck(false);
            }
        });
    }

    /**
     * Returns "" when the key is absent or reading the preferences throws.
     */
    public static String readConsentInfo(Context context){
        String umpConsentInfo = "";
        try {
            umpConsentInfo = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "");
        }catch (Exception e){
            Log.e(TAG,"readConsentInfo error",e);
        }
        return umpConsentInfo;
    }
}
