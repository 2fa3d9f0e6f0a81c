package com.talletia.sdk.heartyservice.dataupgrade;

import android.content.Context;
import android.text.TextUtils;

/**
 * One kind of file that UpgradeSdkController checks, downloads and hands to handleUpgradeFlow.
 * The controller fills success, message and downloadFileInfo.
 */
public abstract class BaseUpgradeProcessor {
    protected final Context mContext;
    public final String businessType;
    public final SdkFileType sdkFileType;
    /**
     * Sent as the version the device holds; init() sets it.
     */
    public int oldVersionCode;
    public boolean success;
    public String message;
    public UpgradeResponseInfo.FileBean downloadFileInfo;

    public BaseUpgradeProcessor(Context context, String businessType, SdkFileType sdkFileType) {
        mContext = context;
        this.businessType = businessType;
        this.sdkFileType = sdkFileType;
    }

    /**
     * Called before the version check.
     */
    public void init() {
    }

    public boolean isRequestValid() {
        return mContext != null && !TextUtils.isEmpty(businessType) && sdkFileType != null;
    }

    /**
     * Applies the downloaded file; md5 is the server's. Returns true when the new file is in use.
     */
    public abstract boolean handleUpgradeFlow(String path, String md5);

    @Override
    public String toString() {
        return "BaseUpgradeProcessor{businessType=" + businessType + ", sdkFileType=" + sdkFileType
                + ", oldVersionCode=" + oldVersionCode + ", success=" + success + ", message=" + message + '}';
    }
}
