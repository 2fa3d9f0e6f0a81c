/*
 * Unlike UMP's, it lacks isConsentFormAvailable and getPrivacyOptionsRequirementStatus; the status
 * numbers match UMP's.
 */
package com.google.android.ump;

import android.app.Activity;

/** Stand-in for Google UMP (User Messaging Platform): the user's consent state, as UserMessagingPlatform keeps it. */
public interface ConsentInformation {

    final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener);

    boolean canRequestAds();

    int getConsentStatus();

    void reset();
}
