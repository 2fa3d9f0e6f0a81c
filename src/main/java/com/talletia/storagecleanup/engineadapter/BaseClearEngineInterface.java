/*
 * Declares the operations of a trash-cleaning engine (scan, deep scan, cancel, delete, package
 * added or removed) and the listener that reports scan progress. Space types are numbered 0 to 7,
 * with SPACE_SCAN_TOTAL_TYPE as their count. Scan flags choose between a normal, forced or skipped
 * scan. getInstance lazily creates one ZteClearEngine and returns it to every caller.
 */
package com.talletia.storagecleanup.engineadapter;

import java.util.Map;

public abstract class BaseClearEngineInterface {
    public static final int FORCE_SCAN_FLAG = 0x01;
    public static final int NO_SCAN_FLAG = 0x02;
    public static final int NORMAL_SCAN_FLAG = 0x00;
    public static final int SPACE_SCAN_BIG_FILE = 0;         // 大文件
    public static final int SPACE_SCAN_RADIO = 1;            // 收音
    public static final int SPACE_SCAN_VIDEO = 2;            // 视频
    public static final int SPACE_SCAN_PHOTO = 3;            // 相册
    public static final int SPACE_COMPARE_PHOTO =4;          // 智能相册
    public static final int SPACE_SCAN_WECHAT = 5;           // 微信
    public static final int SPACE_SCAN_APP = 6;              // 应用程序
    public static final int SPACE_SCAN_QQ = 7;               // QQ
    /**
     * Count of the space types above, so it fits an array indexed by type 0 to 7.
     */
    public static final int SPACE_SCAN_TOTAL_TYPE = 8;

    private static BaseClearEngineInterface sInstance = null;

    public abstract void init();

    public abstract void scanTrash(TrashListener listener, int spaceType);

    public abstract void cancelScanTrash(TrashListener listener);

    public abstract void deleteSync(int spaceType, Map<String, Boolean> selected);

    public abstract void scanRemovedAppTrash(String pkgName);

    public abstract void appAdded(String pkgName);

    public abstract void unregistTrashListener(TrashListener listener);

    public abstract void deepScanTrash(TrashListener listener,int spaceType,int scanMode);

    public abstract void clearTrashCache();

    public interface TrashListener {
        void onScanStarted(TrashInfo trashInfo);
        void onScanProcessChange(int size, String pkg);
        void onTrashFound(long l);
        void onScanFinished(TrashInfo trashInfo);
        void onBackgroundCleaning();
    }

    /**
     * The method is synchronized on the class, so concurrent first calls still create just one
     * engine. The static field is never cleared here, so the instance stays for the process.
     */
    public static synchronized BaseClearEngineInterface getInstance() {
        if (null == sInstance) {
            sInstance = new ZteClearEngine();
        }
        return sInstance;
    }
}
