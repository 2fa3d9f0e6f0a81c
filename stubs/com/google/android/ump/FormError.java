package com.google.android.ump;

/** Stand-in for Google UMP (User Messaging Platform): why a consent update or form failed. The stand-in never fails. */
public class FormError {

    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
