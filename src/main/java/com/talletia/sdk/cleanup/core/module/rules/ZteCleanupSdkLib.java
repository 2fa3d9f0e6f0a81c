/*
 * Gives Java access to the native rule engine. It covers loading rules from assets or a path,
 * comparing rule versions, judging whether a path is trash, diffing and patching files, and
 * returning the API key and secret that AuthenticateConfig passes on. Every method is native. The
 * library is loaded once, in the static block, when the class is first initialized.
 */
package com.talletia.sdk.cleanup.core.module.rules;

import android.content.res.AssetManager;

class ZteCleanupSdkLib {
    public static final int CHECK_TYPE_APPS = 1;
    public static final int CHECK_TYPE_EXTERNAL_STORAGE = 2;


    static {
        try {
            // Runs before any native method can be called. If loading throws an Exception, it is
            // only printed, and later native calls then fail with UnsatisfiedLinkError.
            System.loadLibrary("ztecleanupsdk");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native int initWithAssets(AssetManager assetManager, String configFolderPath);

    public static native int init(String path);

    public static native int release();

    public static native boolean isRuleVersionNewer(String oldVersion, String newVersion);

    public static native boolean isAssetRuleVersionNewer(AssetManager assetManager, String newVersion, String newVersionFileName);

    public static native TrashInfo judgeTrashFor(String pathName, int appOrFile, String packageName);

    public static native String[] getSpacePatternsByCategory(String category);

    public static native boolean judgeSpaceFile(String filePath, String category, String packageName);

    public static native String[] getSupportedListToCheck(int checkType);

    public static native String getApiKey();

    public static native String getApiSecret();

    public static native String getSdkVersionName();

    public static native int diff(String oldFilePath, String newFilePath, String diffFilePath);

    public static native String getSettings(String key);

    public static native int patch(String oldFilePath, String patchFilePath, String newFilePath);
}
