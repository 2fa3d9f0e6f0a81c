/*
 * A lazily created singleton with fixed answers: the rules asset path "A10000.dat" and abroad set
 * to true.
 */
package com.talletia.sdk.cleanup.common;

public class SdkConfig implements ISdkConfig {
    private static SdkConfig sdkConfig;

    /**
     * Synchronized so that concurrent first calls still create exactly one instance.
     */
    public synchronized static SdkConfig get() {
        if (null == sdkConfig) {
            sdkConfig = new SdkConfig();
        }
        return sdkConfig;
    }

    private SdkConfig() {
    }


    @Override
    public String getAssetsOfRulesFilePath() {
        return "A10000.dat";
    }

    @Override
    public boolean isAbroad() {
        return true;
    }
}
