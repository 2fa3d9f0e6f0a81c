/*
 * One detected trash item: a set of file paths with a summed size, a trash-type index, app details
 * and a selection status. Both main constructors start the item as selected when it is suggested.
 * `TrashHolder` merges items that share a key by calling `addFilePath`, which grows both the paths
 * and the size. `clean` deletes every path and returns the bytes actually freed. `getKey` gives
 * the grouping key: a hash of description and package for software cache, the description alone
 * otherwise.
 */
package com.talletia.sdk.cleanup.core.module.clean;

import com.talletia.sdk.cleanup.common.Zlog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * 垃圾实体
 *
 *
 */
public class TrashEntity implements Serializable, Comparable<TrashEntity> {

    /**
     * Values for `fileType`, set through `setExtendData`; -1 marks anything that is not sound,
     * picture, video or document.
     */
    public static final int FILE_TYPE_SOUND = 0;
    public static final int FILE_TYPE_PIC = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_DOC = 3;
    public static final int FILE_TYPE_OTHER = -1;

    /**
     * Trash-type indexes that `TrashHolder.addRubbish` switches on to choose a bucket.
     */
    public static final int INDEX_SOFTWARE_CACHE = 0;
    public static final int INDEX_SYSTEM_RUBBISH = 1;
    public static final int INDEX_APK = 2;
    public static final int INDEX_UNINSTALL_RETAIL = 4;

    private static final int TWO = 2;
    private static final int FOUR = 4;
    public static final String TAG = "TrashEntity";
    /**
     * 清理状态: 取消勾选 选中
     */
    public enum TrashStatus {
        /**
         * 未选中
         */
        StatusUnselected,

        /**
         * 选中
         */
        StatusSelected,

        /**
         * 已删除
         */
        StatusDeleted
    }
    /**
     * 垃圾类型
     */
    private int trashType;
    /**
     * 描述
     */
    private String description;
    /**
     * 垃圾项总大小
     */
    private long fileSize;
    /**
     * 应用包名
     */
    private String packageName;
    /**
     * 应用名字
     */
    private String appName;
    /**
     * 是否建议清理，建议清理时默认选中
     */
    private boolean suggest;
    /**
     * 垃圾状态
     */
    TrashStatus trashStatus = TrashStatus.StatusUnselected;
    /**
     * Stays 0, the same value as `FILE_TYPE_SOUND`, until `setExtendData` is called.
     */
    private int fileType;
    private String cleanTips;
    /**
     * Null until `setExtendData` receives a non-null list.
     */
    private Integer[] groupIds;

    /**
     * A set, so duplicate paths collapse to one. Iteration order is unspecified.
     */
    private HashSet<String> trashPaths;

    /**
     * `fileSize` is taken as given, not measured from `path`. When `suggest` is false, the status
     * keeps the field's initial value, Unselected.
     */
    public TrashEntity(int trashType, String path, boolean suggest, long fileSize, String appName,
                       String packageName, String description) {
        this.trashType = trashType;
        this.trashPaths = new HashSet<>();
        this.trashPaths.add(path);
        this.suggest = suggest;
        if (suggest == true) {
            this.trashStatus = TrashStatus.StatusSelected;
        }
        this.fileSize = fileSize;
        this.appName = appName;
        this.packageName = packageName;
        this.description = description;
    }

    public TrashEntity(int trashType, List<String> trashPaths, boolean suggest, long fileSize, String appName,
                       String packageName, String description) {
        this.trashType = trashType;
        // The caller's list is copied into a new set, so later changes to that list do not reach
        // this entity, and duplicate entries collapse.
        this.trashPaths = new HashSet<>(trashPaths);
        this.suggest = suggest;
        if (suggest == true) {
            this.trashStatus = TrashStatus.StatusSelected;
        }
        this.fileSize = fileSize;
        this.appName = appName;
        this.packageName = packageName;
        this.description = description;
    }

    /**
     * 拷贝数据
     *
     * @param trashEntity
     */
    public TrashEntity(TrashEntity trashEntity) {
        // The status is not copied: the copy starts Selected if `suggest` is true, otherwise
        // Unselected. The path set is copied, but the `groupIds` array is shared with the source.
        this.trashType = trashEntity.trashType;
        this.trashPaths = new HashSet<>(trashEntity.trashPaths);
        this.suggest = trashEntity.suggest;
        if (suggest == true) {
            this.trashStatus = TrashStatus.StatusSelected;
        }
        this.fileSize = trashEntity.fileSize;
        this.appName = trashEntity.appName;
        this.packageName = trashEntity.packageName;
        this.description = trashEntity.description;
        this.fileType = trashEntity.fileType;
        this.groupIds = trashEntity.groupIds;
        this.cleanTips = trashEntity.cleanTips;
    }

    /**
     * 设置额外信息
     *
     * @param fileType
     * @param cleanTips
     * @param groupIds
     */
    public void setExtendData(int fileType, String cleanTips, List<Integer> groupIds) {
        // `fileType` and `cleanTips` are always overwritten. A null `groupIds` leaves any earlier
        // array in place.
        this.fileType = fileType;
        this.cleanTips = cleanTips;
        if(null != groupIds) {
            Integer[] tmp = new Integer[groupIds.size()];
            this.groupIds = groupIds.toArray(tmp);
        }
    }

    public int getTrashType() {
        return trashType;
    }

    /**
     * 垃圾路径list
     *
     * @return
     */
    public List<String> getRubbishKey() {
        // Returns a fresh list, so callers can change it without affecting this entity.
        return new ArrayList<>(trashPaths);
    }

    public boolean isSuggest() {
        return suggest;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * 增加垃圾项
     *
     * @param paths
     * @param fileSize
     */
    protected void addFilePath(List<String> paths, long fileSize) {
        // The size is added even when some of `paths` are already in the set. For example, an
        // entity of 100 bytes that already holds "a" becomes 150 after `addFilePath(["a"], 50)`,
        // while still holding one path.
        this.fileSize += fileSize;
        trashPaths.addAll(paths);
    }

    public String getKey() {
        if (INDEX_SOFTWARE_CACHE == this.trashType) {
            // Software-cache items with the same description but different packages (for example
            // "Cache" under p1 and p2) get different keys. All other types group by description
            // alone.
            return String.valueOf(Objects.hash(description, packageName));
        } else {
            return description;
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    public int getFileType() {
        return fileType;
    }

    public String getCleanTips() {
        return cleanTips;
    }

    public Integer[] getGroupIds() {
        return groupIds;
    }

    /**
     * 获取垃圾项状态
     *
     * @return
     */
    public TrashStatus getStatus() {
        return trashStatus;
    }

    /**
     * 更新垃圾项状态
     *
     * @param status
     */
    public void setStatus(TrashStatus status) {
        this.trashStatus = status;
    }

    /**
     * 清理垃圾文件
     *
     * @return 已经清理的垃圾文件大小
     */
    public long clean() {
        // The status becomes Deleted before any file is touched, whether or not the deletions
        // succeed.
        this.trashStatus = TrashStatus.StatusDeleted;
        long cleanSize = 0;
        try {
            for (String trashPath : trashPaths) {
                File trashFile = new File(trashPath);
                // The length is read before deleting, because afterwards it would be 0.
                // `File.delete` fails on a non-empty directory, and a failed delete adds nothing
                // to `cleanSize`.
                long fileSize = trashFile.length();
                boolean result = trashFile.delete();
                Zlog.d(TAG, "clean trashType=" + trashType + " path=" + trashPath + " result=" + result);
                if (result) {
                    cleanSize += fileSize;
                }
            }
            // Runs only if the whole loop finishes. If an exception stops the loop, the paths are
            // kept and the bytes counted so far are returned.
            trashPaths.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Counts only files whose delete succeeded. The `fileSize` field itself is left unchanged.
        return cleanSize;
    }

    @Override
    public int compareTo(TrashEntity trashEntity) {
        // Orders by description, so `description` must be non-null on both entities.
        return this.description.compareTo(trashEntity.description);
    }

    @Override
    public String toString() {
        return "TrashEntity{" +
                "rubbishType=" + trashType +
                ", description='" + description + '\'' +
                ", rubbishPaths=" + trashPaths +
                ", suggest=" + suggest +
                ", fileSize=" + fileSize +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", fileType=" + fileType +
                ", cleanTips='" + cleanTips + '\'' +
                ", groupIds=" + Arrays.toString(groupIds) +
                ", status=" + trashStatus +
                '}';
    }
}
