/*
 * Starts and stops storage scans for the cleanup module. `fineTrashScan` and `scanForApp` follow
 * the same path: reject a null callback, reject the request if `TaskManager` already has a task of
 * the same type, then build a `BaseScanTask` with the scan paths and callback, and start it with
 * `create().startWorks()`. Results reach the caller only through the `IScanTaskListener`, so a
 * `true` return means the task was started, not that it finished. `stopFineTrashScan` finds the
 * running task by its type and calls `stopWorks` on it. Both scan paths use the context inherited
 * from `BaseStorageManager`.
 */
package com.talletia.sdk.cleanup.core.module.clean;

import android.os.Environment;

import com.talletia.sdk.cleanup.common.SdkConfig;
import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.sdk.cleanup.core.framework.BaseScanTask;
import com.talletia.sdk.cleanup.core.framework.BaseStorageManager;
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo;
import com.talletia.sdk.cleanup.core.framework.TaskManager;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanCacheDatabase;
import com.talletia.sdk.cleanup.core.module.rules.RulesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 垃圾清理模块
 */
public class CleanupManager extends BaseStorageManager {
    /**
     * Log tag passed to every `Zlog` call in this class.
     */
    public static final String TAG = "CleanManager";

    /**
     * 扫描标签-精确扫描
     */
    public static final int DISK_SCAN_TAG = 0;

    /**
     * 扫描标签-快速扫描
     */
    public static final int EASY_SCAN_TAG = 1;

    /**
     * 扫描标签-单个应用扫描
     */
    public static final int PKG_SCAN_TAG = 2;

    /**
     * 扫描失败错误码:扫描引擎故障
     */
    public static final int ERROR_SCAN_ENGINE_FAILED = -1;

    /**
     * 扫描失败错误码:扫描规则加载失败
     */
    public static final int ERROR_SCAN_LOAD_RULE_FAILED = -2;

    /**
     * 扫描失败错误码:SD卡路径搜索失败
     */
    public static final int ERROR_SCAN_SEARCH_SD_FAILED = -3;

    /**
     * 扫描失败错误码:异常
     */
    public static final int ERROR_SCAN_EXCEPTION = -4;

    /**
     * 扫描失败错误码:应用扫描规则加载失败
     */
    public static final int ERROR_SCAN_LOAD_APP_RULE_FAILED = -5;

    /**
     * 扫描失败错误码:未初始化
     */
    public static final int ERROR_SCAN_NOT_INIT = -6;

    /**
     * 微信包名
     */
    public static final String WECHAT_PKG = "com.tencent.mm";

    /**
     * QQ包名
     */
    public static final String QQ_PKG = "com.tencent.mobileqq";

    /**
     * Replaces the external storage root to build the mirror path in the dual-app space. For
     * example, if the root is /storage/emulated/0/, then
     * /storage/emulated/0/Android/data/com.tencent.mm becomes
     * /storage/emulated/999/Android/data/com.tencent.mm.
     */
    private static final String DOUBLE_ROOT_PATH = "/storage/emulated/999/";//双开空间根路径

    /**
     * 海外扫描最长超时时间
     */
    private static final long ABOARD_MAX_SCAN_TIME = TimeUnit.SECONDS.toMillis(15);

    /**
     * Private constructor, so code outside this class cannot create instances with `new`.
     */
    private CleanupManager() {

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * 判断是否需要进行精细化扫描
     *
     * @return true需要扫描  false不需要扫描
     */
    public boolean needDoFinTrashScan() {
        // The answer comes entirely from the scan cache database's `needScan`; this method adds no
        // logic of its own.
        ScanCacheDatabase sc = ScanCacheDatabase.getInstance(getContext());
        return sc.needScan();
    }

    /**
     * 精细化扫描，扫描路径固定为Android/data
     *
     * @param callBack
     * @param customPaths
     * @return
     */
    public boolean fineTrashScan(IScanTaskListener callBack, Set<String> customPaths) {
        // 判断callBack
        if (null == callBack) {
            // A scan with no listener could not report anything, so nothing is started and the
            // caller gets `false`.
            Zlog.i(TAG, "fineTrashScan null callBack");
            return false;
        }

        // 判断任务
        if (TaskManager.getDefault().hasTaskTypeOf(BaseScanTask.TaskType.FineTrashScan)) {
            // Only one `FineTrashScan` task may run at a time. A second request returns `false`
            // and leaves the running task alone.
            Zlog.i(TAG, "fineTrashScan in progress");
            return false;
        }

        Set<String> scanPaths = new HashSet<>();
        // Concatenating the `File` gives its path string, so the single scan root is <external
        // storage>/Android/data.
        scanPaths.add(Environment.getExternalStorageDirectory() + "/Android/data");

        // 新建扫描任务
        BaseScanTask.Builder b = new BaseScanTask.Builder(getContext(),
                BaseScanTask.TaskType.FineTrashScan, 1)
                .addScanningPath(scanPaths)
                .setCleanScanTaskCallBack(callBack);

        b.setUseDbCache();

        if (SdkConfig.get().isAbroad()) {
            // Abroad configurations cap the scan at `ABOARD_MAX_SCAN_TIME`, which is 15 × 1000 =
            // 15000 ms. Other configurations use the builder's default limit.
            b.setMaxScanTime(ABOARD_MAX_SCAN_TIME);
        }
        // `create` builds the task and `startWorks` launches it. Progress and results then arrive
        // through `callBack`.
        b.create().startWorks();
        return true;
    }

    /**
     * 停止精细化扫描
     *
     * @return
     */
    public boolean stopFineTrashScan() {
        Zlog.i(TAG, "stopFineTrashScan success");
        // Returns `false` when `TaskManager` has no `FineTrashScan` task registered.
        return stopScan(BaseScanTask.TaskType.FineTrashScan);
    }

    /**
     * 强制结束扫描
     *
     * @param taskType
     * @return
     */
    private boolean stopScan(BaseScanTask.TaskType taskType) {
        Zlog.i(TAG, "stopScan taskType=" + taskType);
        // Looks up the running task by type. The result is `true` only when a task was found and
        // `stopWorks` was called on it.
        BaseScanTask task = TaskManager.getDefault().getTaskWithType(taskType);
        if (null != task) {
            task.stopWorks();
            return true;
        }
        return false;
    }

    /**
     * 快速扫描
     *
     * @param callBack 返回值对象
     * @return boolean 返回值标记 结束标志
     */
    public boolean quickScan(IScanTaskListener callBack, Set<String> customPaths) {
        Zlog.i(TAG, "easyScan");
        return true;
    }

    /**
     * 单个应用扫描，微信和QQ额外扫描其双开空间及额外根路径
     *
     * @param pkgName
     * @param callBack
     * @return
     */
    public boolean scanForApp(String pkgName, IScanTaskListener callBack) {
        Zlog.i(TAG, "scanForApp:pkg:" + pkgName);
        // 判断callBack
        if (null == callBack) {
            Zlog.i(TAG, "scanForApp null callBack");
            return false;
        }

        // 判断任务
        if (TaskManager.getDefault().hasTaskTypeOf(BaseScanTask.TaskType.SingleAppScan)) {
            // `SingleAppScan` tasks are exclusive in the same way: while one is registered,
            // another app scan is refused.
            Zlog.i(TAG, "scanForApp in progress");
            return false;
        }

        // Created empty and given to the builder. Nothing in this method adds entries to it.
        HashSet<String> fileFilterSet = new HashSet<>();
        // The trailing slash makes later `replace(sdcardRoot, DOUBLE_ROOT_PATH)` calls swap the
        // whole root prefix, separator included.
        String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        // For example, root /storage/emulated/0/ plus package com.tencent.mm gives
        // /storage/emulated/0/Android/data/com.tencent.mm.
        String appDataPath = sdcardRoot + "Android/data/" + pkgName;

        // 新建扫描任务
        BaseScanTask.Builder b = new BaseScanTask.Builder(getContext(),
                BaseScanTask.TaskType.SingleAppScan, 1)
                .addScanningPath(appDataPath)
                .setPkg(pkgName)
                .setCleanScanTaskCallBack(callBack)
                .setFileFilterSet(fileFilterSet);

        // Starts empty, so for packages other than WeChat and QQ the loop below adds nothing.
        Set<String> extraRootPaths = new HashSet<>();
        RulesManager rulesManager = StorageManagerRepo.getInstance().getManager(RulesManager.class);
        if (WECHAT_PKG.equals(pkgName)) {
            // WeChat also gets its data directory scanned under the dual-app space root.
            b.addScanningPath(appDataPath.replace(sdcardRoot, DOUBLE_ROOT_PATH));
            extraRootPaths = rulesManager.getWeiXinExtraRootPaths();
        } else if (QQ_PKG.equals(pkgName)) {
            b.addScanningPath(appDataPath.replace(sdcardRoot, DOUBLE_ROOT_PATH));
            extraRootPaths = rulesManager.getQQExtraRootPaths();
        }
        // Each extra root is added twice: once as given, and once mirrored under the dual-app
        // root. If a path does not contain `sdcardRoot`, `replace` returns it unchanged, and the
        // same path is added twice.
        for (String extraRootPath : extraRootPaths) {
            b.addScanningPath(extraRootPath);
            b.addScanningPath(extraRootPath.replace(sdcardRoot, DOUBLE_ROOT_PATH));
        }
        // Starts the task. The scan paths are the app data directory, plus for WeChat and QQ its
        // mirror and every extra root with its mirror.
        b.create().startWorks();
        return true;
    }

    /**
     * 自定义setIgnoredSdcardRoots
     *
     * @param roots
     */
    public void setIgnoredSdcardRoots(List<String> roots) {
    }

    /**
     * sdcard下新目录root
     *
     * @param root
     */
    public void appendCustomSdcardRoots(String root) {

    }

    /**
     * 清除自定义扫描目录
     */
    public void clearCustomSdcardRoots() {

    }

    /**
     * 添加卸载残留包名
     *
     * @param pkgName
     */
    public boolean addUninstallPkg(String pkgName) {
        return true;
    }

    /**
     * 删除卸载残留包名
     *
     * @param pkgName
     */
    public boolean delUninstallPkg(String pkgName) {
        return true;
    }

    /**
     * 根据ID获取分组信息
     *
     * @param ID
     * @return
     */
    public AppGroupDesc getGroupInfo(int ID) {
        return null;
    }

    /**
     * 获取所有SD卡路径
     *
     * @return
     */
    public List<String> getSdcardRoots() {
        return new ArrayList<>();
    }

    /**
     * 应用分组扫描
     *
     * @param callBack
     * @param pkgName
     * @return 处理成功时，返回true
     */
    public boolean privateAppScan(IScanTaskListener callBack, String pkgName) {
        Zlog.i(TAG, "privateAppScan");
        return true;
    }

    /**
     * 应用分组扫描取消
     */
    public void privateAppScanCancel() {
        Zlog.i(TAG, "privateAppScanCancel");
    }

    /**
     * 清理垃圾
     *
     * @param holder
     * @param callBack
     * @return 操作接口是否正常调用的值，非操作结果值。具体状态通过回调接口获得
     */
    public boolean cleanRubbish(TrashHolder holder, ICleanTaskListener callBack) {
        Zlog.i(TAG, "cleanRubbish");
        return true;
    }

    /**
     * 慢动作清理垃圾
     *
     * @param holder
     * @param callBack
     * @return
     */
    public boolean slowCleanRubbish(TrashHolder holder, ICleanTaskListener callBack) {
        Zlog.i(TAG, "slowCleanRubbish");
        return true;
    }

    /**
     * 取消清理
     *
     * @return
     */
    public boolean cancelClean() {
        Zlog.i(TAG, "cancelClean");
        return true;
    }

}
