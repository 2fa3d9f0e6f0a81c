/*
 * Supplies the rules asset file path and an abroad flag for the SDK.
 */
package com.talletia.sdk.cleanup.common;

public interface ISdkConfig {
    String getAssetsOfRulesFilePath();

    boolean isAbroad();
}
