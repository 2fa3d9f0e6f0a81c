/*
 * Holds one upgraded file's type, whether it succeeded, and its new version code.
 */
package com.talletia.sdk.cleanup.core.module.rules;

/**
 * CleanupSdk规则升级结果实体；
 *
 */
public class UpgradeResult {
    String fileType;
    boolean success;
    /**
     * 新version
     */
    String newVersionCode;
}
