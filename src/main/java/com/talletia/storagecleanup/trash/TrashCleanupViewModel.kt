/*
 * Builds and updates the list of junk-file groups that a cleanup screen observes through
 * groupInfo. scanTrash first tries a cached scan result and falls back to loadRealData, which
 * starts a fresh scan through CleanupManager. Both paths end in handleScanFinished, where the
 * create*Group helpers turn a TrashHolder into GroupInfo rows with ChildInfo and GrandChildInfo
 * beneath them. addTrashEntryToWhiteList then edits the published list in place of a rescan,
 * keeping group and row sizes consistent.
 */
package com.talletia.storagecleanup.trash

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talletia.sdk.cleanup.common.Zlog
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo
import com.talletia.sdk.cleanup.core.module.clean.CleanupManager
import com.talletia.sdk.cleanup.core.module.clean.IScanTaskListener
import com.talletia.sdk.cleanup.core.module.clean.TrashEntity
import com.talletia.sdk.cleanup.core.module.clean.TrashHolder
import com.talletia.storagecleanup.provider.clear.ClearDBHelper
import com.talletia.storagecleanup.provider.settings.GlobalSettings
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrashCleanupViewModel : ViewModel() {
    companion object {

        const val USES_DUMMY_DATA: Boolean = false
        const val TAG = "TrashCleanupViewModel"
    }


    /**
     * Holds the most recent group list and is always replaced as a whole through postValue.
     * Neither handleScanFinished nor addTrashEntryToWhiteList sets it directly, so both can run
     * off the main thread.
     */
    val groupInfo: MutableLiveData<ArrayList<GroupInfo>> by lazy {
        MutableLiveData<ArrayList<GroupInfo>>()
    }

    override fun onCleared() {
        super.onCleared()
        Log.i(TAG, "destroyed!")
    }

    /**
     * Returns true as soon as the coroutine is launched, so the result says nothing about whether
     * the cached or fresh data was loaded. Results arrive later through groupInfo.
     */
    suspend fun scanTrash(): Boolean {

        viewModelScope.launch(Dispatchers.IO) {
            // Use the cached scan result; fall back to a new scan when it can't be read
            try {
                val trashHolder = ClearDBHelper.getTrashHolder()
                Log.d(TAG, "scanTrash with cache $trashHolder")
                handleScanFinished(trashHolder)
            } catch (exception: Exception) {
                exception.printStackTrace()

                Log.i(TAG, "scanTrash for new II")
                loadRealData()
            }

        }
        return true
    }

    /**
     * Whitelisting is persisted on IO first, and the in-memory list changes only if that call
     * returns true. Groups of other types are carried over unchanged. In the matching group, rows
     * are removed from the existing children list in place.
     */
    fun addTrashEntryToWhiteList(trashEntity: TrashEntity) {
        Log.d(TAG, "addTrashEntryToWhiteList")
        viewModelScope.launch(Dispatchers.Main) {
            if (!withContext(Dispatchers.IO) { ClearDBHelper.addTrashEntityToWhiteList(trashEntity) }) {
                Log.d(TAG, "addTrashEntityToWhiteList failed")
                return@launch
            }

            val oldList = groupInfo.value ?: return@launch
            val newList = arrayListOf<GroupInfo>()
            oldList.forEach {
                if (it.type != trashEntity.trashType) {
                    newList.add(it)
                } else {
                    val children = it.children ?: arrayListOf()
                    // An app-cache entity is a grandchild: it leaves its package row, and the row
                    // goes once it has none left. apply subtracts the entity's size from the group.
                    children.removeIf { childInfo ->
                        val inPackage = childInfo.grandChildren?.removeIf { grandChild -> grandChild.userData == trashEntity } == true
                        if (inPackage) childInfo.totalSize -= trashEntity.fileSize
                        (childInfo.userData == trashEntity || inPackage).apply {
                            if (this) {
                                it.totalSize -= if (inPackage) trashEntity.fileSize else childInfo.totalSize
                            }
                        } && !childInfo.hasGrandChildren()
                    }
                    // A group whose last row was removed, or whose children were null, is left out
                    // of the new list.
                    if (children.isNotEmpty()) {
                        newList.add(it)
                    }
                }
            }

            groupInfo.postValue(newList)
        }
    }

    /**
     * Only onScanFinished publishes data, while cancel and error are just logged. The whitelist
     * filter applies only to what is shown. The unfiltered holder is what gets cached, so a later
     * cache read through scanTrash is not filtered here.
     */
    fun loadRealData(): Boolean {
        val scanListener: IScanTaskListener = object : IScanTaskListener {
            override fun onScanStarted() {
                Log.i(TAG, "onScanStarted!")
            }

            override fun onScanCanceled(rubbishHolder: TrashHolder?) {
                Log.i(TAG, "onScanCanceled ")
            }

            override fun onScanFinished(rubbishHolder: TrashHolder?) {
                Log.i(TAG, "onScanFinished rubbishHolder=$rubbishHolder")
                val filterTrashHolderByWhite = ClearDBHelper.filterTrashHolderByWhite(rubbishHolder)
                handleScanFinished(filterTrashHolderByWhite)

                //Tag: Cache to db
                GlobalSettings.getInstance().setLastFineTrashScanTimestamps(System.currentTimeMillis())
                viewModelScope.launch(Dispatchers.IO) {
                    rubbishHolder?.run { ClearDBHelper.cacheTrashes(rubbishHolder) }
                }


            }

            override fun onScanError(code: Int, trashHolder: TrashHolder?) {
                Log.i(TAG, "onScanError code=$code")
            }

            override fun onRubbishFound(trashEntity: TrashEntity?) {

            }


            override fun onDirectoryChange(path: String?, iRubbishType: Int) {
                Log.i(TAG, "onDirectoryChange")
            }

        }

        // Returns fineTrashScan's result right away, and the listener callbacks report the scan's
        // progress.
        val result = StorageManagerRepo.getInstance().getManager(CleanupManager::class.java)
            .fineTrashScan(scanListener, null)
        Log.i(TAG, "loadRealData result=$result")
        return result
    }

    /**
     * Groups are added in a fixed order: type 1 system rubbish, type 0 app caches by package, type
     * 4 uninstall leftovers, then type 2 APKs. Empty sources are skipped, and a null holder posts
     * an empty list.
     */
    fun handleScanFinished(trashHolder: TrashHolder?) {
        val list: ArrayList<GroupInfo> = arrayListOf()

        trashHolder?.run {
            createTrashesGroup(this.systemRubbishes, 1)?.run {
                list.add(this)
            }


            // add installRubbishesByPackage group
            createSoftwareCacheGroup(this.installRubbishesByPackage)?.run { list.add(this) }

            // add unInstallRubbishes group
            createTrashesGroup(
                this.unInstallRubbishes,
                4
            )?.run { list.add(this) }

            // add apkRubbishes group
            createApkGroup(this.apkRubbishes)?.run { list.add(this) }
        }

        groupInfo.postValue(list)
    }

    fun stopTrashScan() {
        StorageManagerRepo.getInstance().getManager(CleanupManager::class.java).stopFineTrashScan()
    }

    /**
     * Each APK becomes a type 2 row whose size is increased by the entity's fileSize. Returns null
     * for a null or empty list.
     */
    fun createApkGroup(trashes: List<TrashEntity>?): GroupInfo? {

        if (trashes != null && trashes.size > 0) {
            val groupInfo = GroupInfo(2)
            trashes.forEach {
                Zlog.d(TAG, "createDataGroup trashEntity=${it}")

                val childInfo = ChildInfo(2, it)
                childInfo.totalSize += it.fileSize

                groupInfo.totalSize += childInfo.totalSize
                groupInfo.addChild(childInfo)
            }

            if (groupInfo.hasChildren()) {
                return groupInfo
            }
        }
        return null
    }


    /**
     * Each map entry becomes a type 0 row keyed by the package name, with one grandchild per
     * entity. The package's sizes are added to the group even when the row itself is not added.
     */
    fun createSoftwareCacheGroup(trashes: Map<String, List<TrashEntity>>): GroupInfo? {
        if (trashes.size > 0) {
            val groupInfo = GroupInfo(0)
            trashes.forEach { (pkg, trashEntities) ->
                Zlog.d(TAG, "createSoftwareCacheGroup pkg=$pkg trashEntities=$trashEntities")
                val childInfo = ChildInfo(0, pkg)
                trashEntities.forEach {
                    Zlog.d(TAG, "createSoftwareCacheGroup it=${it}")

                    val grandChildInfo =
                        GrandChildInfo(0, it).apply {
                            this.totalSize = it.fileSize
                        }
                    childInfo.addGrandChildren(grandChildInfo)
                    childInfo.totalSize += it.fileSize
                }

                groupInfo.totalSize += childInfo.totalSize
                if (childInfo.hasGrandChildren()) {
                    Zlog.d(TAG, "createSoftwareCacheGroup add child")
                    groupInfo.addChild(childInfo)
                }
            }

            if (groupInfo.hasChildren()) {
                return groupInfo
            }
        }
        return null
    }

    /**
     * A row's size is the sum of File.length over its non-empty rubbishKey paths. A missing file
     * counts as 0, so paths of 10 bytes and a deleted file total 10. A null entity still produces
     * a row.
     */
    fun createTrashesGroup(
        trashes: Map<String, TrashEntity?>?,
        trashType: Int
    ): GroupInfo? {
        if (trashes == null) {
            return null
        }

        if (trashes.size > 0) {
            val groupInfo = GroupInfo(trashType)
            trashes.forEach { (key, trashEntity) ->
                run {
                    Zlog.d(TAG, "createDataGroup key=${key} trashEntity=${trashEntity}")
                    val childInfo = ChildInfo(trashType, trashEntity)
                    if (trashEntity != null && trashEntity.rubbishKey != null) {
                        for (rubbishKey in trashEntity.rubbishKey) {
                            if (!TextUtils.isEmpty(rubbishKey)) {
                                val rubbishFile = File(rubbishKey)
                                childInfo.totalSize += rubbishFile.length()
                            }
                        }
                    }
                    groupInfo.totalSize += childInfo.totalSize
                    groupInfo.addChild(childInfo)
                }
            }

            if (groupInfo.hasChildren()) {
                return groupInfo
            }
        }
        return null
    }
}
