package com.google.android.ump;

/** Stand-in for Google UMP (User Messaging Platform): the consent form; only its dismissal is heard. */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was closed or not needed. */
        void onConsentFormDismissed(FormError formError);
    }
}
