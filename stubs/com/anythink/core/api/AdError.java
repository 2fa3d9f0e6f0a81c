package com.anythink.core.api;

/** Stand-in for TopOn (AnyThink) SDK: a load error. Codes are numbers as text. */
public class AdError {

    private final String mCode;
    private final String mDesc;

    public AdError(String code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    public String getCode() {
        return mCode;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getPlatformCode() {
        return mCode;
    }

    public String getPlatformMSG() {
        return mDesc;
    }

    public String getFullErrorInfo() {
        return "code:" + mCode + ", desc:" + mDesc;
    }

    /** The error for a load without a placement id. */
    public static AdError noPlacement() {
        return new AdError("2002", "placement id is empty");
    }
}
