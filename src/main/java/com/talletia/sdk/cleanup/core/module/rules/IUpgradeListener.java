/*
 * Reports the outcome of a rule upgrade as one of the codes below, with a message and the version
 * number and name.
 */
package com.talletia.sdk.cleanup.core.module.rules;

/**
 * 规则升级结果回调接口
 */
public interface IUpgradeListener {
    int UPGRADE_SUCCESS = 0;
    int UPGRADE_NO_NEW_VERSION = 1;
    int UPGRADE_GENERIC_FAILURE = -1;
    int UPGRADE_DOWNLOAD_FAILURE = -2;
    void onResult(int result, String message, int version, String versionName);
}
