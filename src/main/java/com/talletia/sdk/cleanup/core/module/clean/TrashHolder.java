/*
 * Collects scan results into four buckets chosen by trash type: maps keyed by the caller's key for
 * system trash, software cache and uninstall leftovers, and a plain list for APKs. `addRubbish`
 * routes each entity. Each bucket is created on its first add, so its getter returns null until
 * then. An entity whose key is already present is merged into the stored one through
 * `addFilePath`. The size queries add up entity sizes with a given status across all four buckets.
 */
package com.talletia.sdk.cleanup.core.module.clean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 垃圾扫描结果收集
 *
 */
public class TrashHolder {
    private static final String TAG = "TrashHolder";

    /**
     * Each bucket is null until the first entity of its type arrives.
     */
    Map<String, TrashEntity> system;
    List<TrashEntity> apk;
    Map<String, TrashEntity> softwareCache;
    Map<String, TrashEntity> uninstallRetail;

    /**
     * Returns the live map, not a copy, so callers see later additions.
     */
    public Map<String, TrashEntity> getSystemRubbishes() {
        return system;
    }

    public List<TrashEntity> getApkRubbishes() {
        return apk;
    }

    public Map<String, TrashEntity> getInstallRubbishes() {
        return softwareCache;
    }

    public Map<String, TrashEntity> getUnInstallRubbishes() {
        return uninstallRetail;
    }

    /**
     * 增加垃圾项
     *
     * @param rubbishKey
     * @param trashEntity
     */
    public void addRubbish(String rubbishKey, TrashEntity trashEntity) {
        // Routes on trash type. Any type other than the four indexes is dropped without notice.
        switch (trashEntity.getTrashType()) {
            case TrashEntity.INDEX_SOFTWARE_CACHE:
                addSoftwareCache(rubbishKey, trashEntity);
                break;
            case TrashEntity.INDEX_SYSTEM_RUBBISH:
                addSystem(rubbishKey, trashEntity);
                break;
            case TrashEntity.INDEX_APK:
                addApk(trashEntity);
                break;
            case TrashEntity.INDEX_UNINSTALL_RETAIL:
                addUninstallRetail(rubbishKey, trashEntity);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the contents but keeps the collections, so after a reset the getters return empty
     * collections rather than null, for buckets that existed.
     */
    public void resetRubbishes() {
        // 各集合按需创建，可能尚未初始化
        if (null != system) {
            system.clear();
        }
        if (null != apk) {
            apk.clear();
        }
        if (null != softwareCache) {
            softwareCache.clear();
        }
        if (null != uninstallRetail) {
            uninstallRetail.clear();
        }
    }

    /**
     * Synchronized on the holder. A new key stores a copy, whose status comes from `suggest`.
     * Later entries with that key merge into the stored copy, never into the caller's object.
     */
    private synchronized void addSoftwareCache(String key, TrashEntity trashEntity) {
        if (null == softwareCache) {
            softwareCache = new ConcurrentHashMap<>();
        }
        if (!softwareCache.containsKey(key)) {
            TrashEntity trashEntityClone = new TrashEntity(trashEntity);
            softwareCache.put(key, trashEntityClone);
        } else {
            TrashEntity trashEntity1 = softwareCache.get(key);
            if (null != trashEntity1) {
                trashEntity1.addFilePath(trashEntity.getRubbishKey(), trashEntity.getFileSize());
            }
        }
    }

    private void addSystem(String key, TrashEntity trashEntity) {
        if (null == system) {
            system = new ConcurrentHashMap<>();
        }
        TrashEntity trashEntity1 = system.get(key);
        if (null == trashEntity1) {
            // Stores the caller's own object, so later entries with the same key change that
            // object through `addFilePath`.
            system.put(key, trashEntity);
        } else {
            trashEntity1.addFilePath(trashEntity.getRubbishKey(), trashEntity.getFileSize());
        }
    }

    private void addApk(TrashEntity trashEntity) {
        if (null == apk) {
            apk = new CopyOnWriteArrayList<>();
        }
        // APKs are never merged: every entity is appended, including repeats.
        apk.add(trashEntity);
    }

    private void addUninstallRetail(String key, TrashEntity trashEntity) {
        if (null == uninstallRetail) {
            uninstallRetail = new ConcurrentHashMap<>();
        }
        TrashEntity trashEntity1 = uninstallRetail.get(key);
        if (null == trashEntity1) {
            uninstallRetail.put(key, trashEntity);
        } else {
            trashEntity1.addFilePath(trashEntity.getRubbishKey(), trashEntity.getFileSize());
        }
    }

    /**
     * 得到已经选中的垃圾项大小
     *
     * @return
     */
    public long getSelectedRubbishFileSize() {
        return getAllRubbishFileSizeByStatus(TrashEntity.TrashStatus.StatusSelected);
    }

    /**
     * 获取已经删除的垃圾项大小
     *
     * @return
     */
    public long getDeletedRubbishFileSize() {
        return getAllRubbishFileSizeByStatus(TrashEntity.TrashStatus.StatusDeleted);
    }

    /**
     * 得到未被选中的垃圾项大小
     *
     * @return
     */
    public long getUnSelectedRubbishFileSize() {
        return getAllRubbishFileSizeByStatus(TrashEntity.TrashStatus.StatusUnselected);
    }

    /**
     * 获取指定状态的所有垃圾项文件大小
     *
     * @param status
     * @return
     */
    public synchronized long getAllRubbishFileSizeByStatus(TrashEntity.TrashStatus status) {
        // An `AtomicLong` holds the running total because the lambdas below cannot assign a local
        // `long`.
        AtomicLong al = new AtomicLong(0);
        if (null != system) {
            system.forEach((key, trashEntity) -> {
                // Reads the package-visible status field directly. For example, Selected entities
                // of 10 and 20 bytes in different buckets give 30.
                if (status.equals(trashEntity.trashStatus)) {
                    al.addAndGet(trashEntity.getFileSize());
                }
            });
        }
        if (null != softwareCache) {
            softwareCache.forEach((key, trashEntity) -> {
                if (status.equals(trashEntity.trashStatus)) {
                    al.addAndGet(trashEntity.getFileSize());
                }
            });
        }
        if (null != uninstallRetail) {
            uninstallRetail.forEach((key, trashEntity) -> {
                if (status.equals(trashEntity.trashStatus)) {
                    al.addAndGet(trashEntity.getFileSize());
                }
            });
        }
        if (null != apk) {
            apk.forEach(trashEntity -> {
                if (status.equals(trashEntity.trashStatus)) {
                    al.addAndGet(trashEntity.getFileSize());
                }
            });
        }
        return al.get();
    }

    /**
     * Groups software-cache entries by package name. Keys with packages p1, p1, p2 give {p1: two
     * entries, p2: one entry}. Each call returns a new map, which is empty when no cache entry
     * exists.
     */
    public Map<String, List<TrashEntity>> getInstallRubbishesByPackage() {
        Map<String, List<TrashEntity>> pkgMap = new HashMap<>();
        if (null != softwareCache) {
            softwareCache.forEach((key, trashEntity) -> {
                if (!pkgMap.containsKey(trashEntity.getPackageName())) {
                    List<TrashEntity> trashEntities = new ArrayList<>();
                    trashEntities.add(trashEntity);
                    pkgMap.put(trashEntity.getPackageName(), trashEntities);
                } else {
                    List<TrashEntity> trashEntities = pkgMap.get(trashEntity.getPackageName());
                    if (null != trashEntities) {
                        trashEntities.add(trashEntity);
                    }
                }
            });
        }
        return pkgMap;
    }

    @Override
    public String toString() {
        // The label reads RubbishHolder, not the class name.
        return "RubbishHolder{" +
                "system=" + system +
                ", apk=" + apk +
                ", softwareCache=" + softwareCache +
                ", uninstallRetail=" + uninstallRetail +
                '}';
    }
}
