package com.talletia.sdk.heartyservice.dataupgrade;

/**
 * Kinds of file the upgrade server serves; the name is sent as fileType.
 */
public enum SdkFileType {
    Cleanup
}
