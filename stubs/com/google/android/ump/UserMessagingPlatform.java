package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for Google UMP (User Messaging Platform). Its answer is a setting, the system property "ump.consent": "obtained" (the user agreed
 * to every purpose: the consent form stores "11111111111" as IABTCF_PurposeConsents in the
 * default preferences, as UMP does) or "not_required" (the default).
 */
public class UserMessagingPlatform {

    private static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    private static final Info sInfo = new Info();

    public static ConsentInformation getConsentInformation(Context context) {
        return sInfo;
    }

    /** Shows the form when consent is required, then tells the listener (on the main thread). */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (sInfo.mStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString(PURPOSE_CONSENTS, "11111111111").apply();
            sInfo.mStatus = ConsentInformation.ConsentStatus.OBTAINED;
        }
        activity.runOnUiThread(() -> listener.onConsentFormDismissed(null));
    }

    private static class Info implements ConsentInformation {
        private int mStatus = ConsentStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
            if (mStatus == ConsentStatus.UNKNOWN) {
                mStatus = "obtained".equals(System.getProperty("ump.consent"))
                        ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
            }
            activity.runOnUiThread(successListener::onConsentInfoUpdateSuccess);
        }

        @Override
        public boolean canRequestAds() {
            return mStatus == ConsentStatus.OBTAINED || mStatus == ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public int getConsentStatus() {
            return mStatus;
        }

        /** Forgets the consent, so the next update asks again. */
        @Override
        public void reset() {
            mStatus = ConsentStatus.UNKNOWN;
        }
    }
}
