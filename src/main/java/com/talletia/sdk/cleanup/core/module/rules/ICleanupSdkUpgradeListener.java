package com.talletia.sdk.cleanup.core.module.rules;

import java.util.ArrayList;

/**
 * 升级结果回调接口；
 *
 */
public interface ICleanupSdkUpgradeListener {
    /**
     * 升级成功回调；
     *
     * @param result 升级成功结果列表
     */
    void onSuccess(ArrayList<UpgradeResult> result);

    /**
     * 升级失败回调；
     *
     * @param resultCode 升级失败result code
     * @param msg 升级失败描述
     */
    void onFailure(int resultCode, String msg);

    /**
     * 下载进度
     * @param percentage 百分比进度，如50表示50%
     */
    void onProgressChanged(int percentage);
}
