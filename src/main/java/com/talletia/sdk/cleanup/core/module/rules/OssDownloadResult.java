package com.talletia.sdk.cleanup.core.module.rules;

/**
 * result stays false unless something sets it explicitly.
 */
public class OssDownloadResult {
    /**
     * download result, true:success, false:failed
     */
    public boolean result;
}
