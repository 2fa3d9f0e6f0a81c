package com.bytedance.sdk.openadsdk.api.model;

/** Stand-in for Pangle (PAG) SDK: why an ad could not show. */
public class PAGErrorModel {

    private final int mErrorCode;
    private final String mErrorMessage;

    public PAGErrorModel(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
