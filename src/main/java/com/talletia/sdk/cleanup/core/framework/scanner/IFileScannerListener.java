package com.talletia.sdk.cleanup.core.framework.scanner;

import java.util.HashMap;
import java.util.List;

/**
 * Callbacks of a scan. A scan reports onStart, then onFound for each result, then either
 * onFinish or onCanceled. The last three methods serve only the cached trash scan (ScanHelper),
 * which judges files itself.
 */
public interface IFileScannerListener {
    void onStart();

    void onFound(ScanResult result);

    /**
     * 0 is success.
     */
    void onFinish(int status);

    void onCanceled();

    /**
     * matchFlags: 1 apk, 4 software cache, 8 system trash, 0x10 uninstall leftovers, -1 all.
     * Returns the entry to cache, or null when the file is no trash.
     */
    default ScanCacheDatabase.TrashInfo judgeFile(String path, String pkg, int matchFlags) {
        return null;
    }

    default void onFoundEmptyDirList(List<String> emptyDirList) {
    }

    /**
     * Returns the cached entries that must be judged again.
     */
    default List<ScanCacheDatabase.TrashInfo> onFoundCachedTrash(List<ScanCacheDatabase.TrashInfo> cachedTrashList,
                                                                 HashMap<Long, ScanCacheDatabase.AppInfo> cachedAppInfoList) {
        return cachedTrashList;
    }
}
