/*
 * Collects the figures for the main storage-clean screen and exposes each through LiveData: media
 * disk sizes from repository flows, the count and size of unused apps, large-file scan results,
 * and trash-scan progress. Large-file results come through a listener that init registers with the
 * repository. A trash scan either runs a fresh fine scan through the cleanup manager or, when the
 * manager reports no scan is needed, posts cached trash from the database. Progress lives in one
 * ScanProgressData object that is mutated in place and reposted, so scanTrash must set it before
 * any scan callback reads it.
 */
package com.talletia.storagecleanup.mainui.viewmodels

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.talletia.sdk.cleanup.common.Zlog
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo
import com.talletia.sdk.cleanup.core.module.clean.CleanupManager
import com.talletia.sdk.cleanup.core.module.clean.IScanTaskListener
import com.talletia.sdk.cleanup.core.module.clean.TrashEntity
import com.talletia.sdk.cleanup.core.module.clean.TrashHolder
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia
import com.talletia.storagecleanup.largefile.LargeFileRepository
import com.talletia.storagecleanup.largefile.ScanListener
import com.talletia.storagecleanup.media_clean.MediaDataRepository
import com.talletia.storagecleanup.notusedapp.NotUsedAppExternal
import com.talletia.storagecleanup.notusedapp.NotUsedAppsRepository
import com.talletia.storagecleanup.policy.UpdatePolicy
import com.talletia.storagecleanup.provider.clear.ClearDBHelper
import com.talletia.storagecleanup.provider.settings.GlobalSettings
import com.talletia.storagecleanup.trash.ScanProgressData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class StorageCleanMainViewModel : ViewModel() {
    companion object {
        const val TAG = "StorageCleanMainViewModel"
        /**
         * Each found trash entity adds this to progress, which is capped at 99 until the scan
         * finishes: 0, 20, 40, 60, 80, and the fifth entity gives 100, which is clamped to 99.
         */
        const val SCAN_PROGRESS_STEP = 20
    }

    /**
     * Incremented only by onIncrease and reset to 0 in onCleared.
     */
    var clickCount = 0
    var largeFileRepository: LargeFileRepository

    var unusualAppRepository: NotUsedAppsRepository

    /**
     * The first element of the posted pair is always 1 here, and the inner pair is (file count,
     * total bytes); postValue lets the repository invoke this from any thread.
     */
    val largeFileScanListener = ScanListener { state, appCleanerCheckList ->
        val largeFileScanSize = LargeFileRepository.calculateLargeFileScanSize(appCleanerCheckList)
        val largeFileScanNum = LargeFileRepository.calculateLargeFileScanNum(appCleanerCheckList)
        Zlog.d(
            TAG,
            "largeFileScanListener state = ${state}, largeFileScanSize = ${largeFileScanSize}, " +
                    "largeFileScanNum = ${largeFileScanNum}"
        )
        // When the total size is 0 the count is also reported as 0, so a list of three zero-byte
        // files posts (1, (0, 0)).
        if (largeFileScanSize != 0L) {
            largeFileScanInfo.postValue(Pair(1, Pair(largeFileScanNum, largeFileScanSize)))
        } else {
            largeFileScanInfo.postValue(Pair(1, Pair(0, 0)))
        }
    }

    /**
     * The listener is declared above this block, so it is already initialized when it is
     * registered; largeFileScanInfo is lazy, so the listener can post to it whenever it fires.
     */
    init {
        Log.i(TAG, "StorageCleanMainViewModel created!")
        largeFileRepository = LargeFileRepository()
        largeFileRepository.let {
            it.setScanListener(largeFileScanListener)
        }
        unusualAppRepository = NotUsedAppsRepository()
    }

    override fun onCleared() {
        super.onCleared()
        Log.i(TAG, "StorageCleanMainViewModel destroyed!")
        clickCount = 0
    }

    /**
     * Size comes from the emitted list, but the load state is read from the flow's current value rather
     * than from the emitted pair.
     */
    val photoDiskSize = MediaDataRepository.sInstance.photos.map { data ->
        Log.d(TAG, "photo:data.size:${data.second.size}")
        val size = getSize(data.second)
        val loadState = MediaDataRepository.sInstance.photos.value.first
        return@map Pair(loadState, size)
    }.asLiveData()
    /**
     * Same mapping as photos: the size is summed from the emitted list and the state is read from
     * the flow's current value.
     */
    val videoDiskSize = MediaDataRepository.sInstance.videos.map {
        Log.d(TAG, "videos:data.size:${it.second.size}")
        val size = getSize(it.second)
        val loadState = MediaDataRepository.sInstance.videos.value.first
        return@map Pair(loadState, size)
    }.asLiveData()
    val audioDiskSize = MediaDataRepository.sInstance.audios.map {
        Log.d(TAG, "audios:data.size:${it.second.size}")
        val size = getSize(it.second)
        val loadState = MediaDataRepository.sInstance.audios.value.first
        return@map Pair(loadState, size)
    }.asLiveData()

    /**
     * Holds (unused-app count, total bytes) and is (0, 0) unless both values are positive.
     */
    val unusualAppInfo: MutableLiveData<Pair<Int, Long>> by lazy {
        MutableLiveData<Pair<Int, Long>>()
    }
    val largeFileScanInfo: MutableLiveData<Pair<Int, Pair<Int, Long>>> by lazy {
        MutableLiveData<Pair<Int, Pair<Int, Long>>>()
    }

    /**
     * Scan callbacks mutate this single instance and repost it, so observers receive the same
     * object on every update.
     */
    val scanProgressData: MutableLiveData<ScanProgressData> by lazy {
        MutableLiveData<ScanProgressData>()
    }

    /**
     * Holds the unselected size from the cache path and the selected size of the
     * whitelist-filtered holder after a fresh scan; it is null when the holder is null.
     */
    val scannedTrashSize: MutableLiveData<Long> by lazy {
        MutableLiveData<Long>()
    }

    fun onIncrease(): Int {
        ++clickCount
        return clickCount
    }

    /**
     * Starts the three loads; their results arrive through the flows mapped into photoDiskSize,
     * videoDiskSize and audioDiskSize.
     */
    fun loadMediaInfo() {
        MediaDataRepository.sInstance.loadImages()
        MediaDataRepository.sInstance.loadVideo()
        MediaDataRepository.sInstance.loadAudio()
    }

    fun loadUnusualApp() {
        // initNotUsedAppData has to finish before the count and size are read from the
        // NotUsedAppExternal singleton.
        viewModelScope.launch(Dispatchers.IO) {
            unusualAppRepository.initNotUsedAppData()
            val notUsedAppCount = NotUsedAppExternal.getInstance().notUsedAppCount
            val notUsedAppSize = NotUsedAppExternal.getInstance().notUsedAppSize
            // Four apps with a total size of 0 still post (0, 0).
            if (notUsedAppCount > 0 && notUsedAppSize > 0) {
                unusualAppInfo.postValue(Pair(notUsedAppCount, notUsedAppSize))
            } else {
                unusualAppInfo.postValue(Pair(0, 0))
            }

        }
    }

    fun loadLargeFile(isForceScan: Boolean) {
        largeFileRepository.loadLargeFileAsync(isForceScan)
    }

    fun deleteByUri(uri: String) {
        largeFileRepository.deleteByUri(uri)
    }

    private fun getSize(data: List<FileMedia>): Long {
        var size = 0L
        data.forEach {
            size += it.size
        }
        return size
    }

    /**
     * The reset uses value rather than postValue, so this must be called on the main thread. When
     * the policy allows, it returns the fresh scan's result. Otherwise it returns true at once,
     * and the background check decides later between a fresh scan and the cache.
     */
    fun scanTrash(): Boolean {
        val scanProgressData = ScanProgressData(0, null)
        this.scanProgressData.value = scanProgressData
        if (UpdatePolicy.canScanTrash()) {
            Log.i(TAG, "scanTrash for new I")
            return loadRealData()
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val cleanupManager = StorageManagerRepo.getInstance().getManager(
                    CleanupManager::class.java
                )
                val needScan = cleanupManager.needDoFinTrashScan()
                Log.i(TAG, "scanTrash:needScan:$needScan")
                if (needScan) {
                    loadRealData()
                } else {
                    val trashHolder = ClearDBHelper.getTrashHolder()
                    Log.d(TAG, "scanTrash with cache $trashHolder")
                    // The fields are changed directly from the IO thread, and postValue then
                    // delivers the same object on the main thread.
                    this@StorageCleanMainViewModel.scanProgressData.value?.progress = 100
                    this@StorageCleanMainViewModel.scanProgressData.value?.trashEntity = null
                    this@StorageCleanMainViewModel.scanProgressData.postValue(this@StorageCleanMainViewModel.scanProgressData.value)
                    scannedTrashSize.postValue(trashHolder?.unSelectedRubbishFileSize)
                }

            } catch (e: Exception) {
                // Any failure while getting the manager or reading the cache falls back to a fresh
                // scan.
                e.printStackTrace()
                Log.i(TAG, "scanTrash for new II")
                loadRealData()
            }
        }
        return true
    }

    fun stopTrashScan() {
        StorageManagerRepo.getInstance().getManager(CleanupManager::class.java).stopFineTrashScan()
    }

    /**
     * Returns whatever fineTrashScan returns. Only onRubbishFound and onScanFinished change state,
     * and both expect scanProgressData to already hold a value, because they dereference it with
     * !!.
     */
    fun loadRealData(): Boolean {
        val ret = StorageManagerRepo.getInstance().getManager(CleanupManager::class.java)
            .fineTrashScan(object : IScanTaskListener {
                override fun onDirectoryChange(path: String?, index: Int) {
                    Log.i("TrashCleanupViewModel", "onDirectoryChange")
                }

                override fun onScanError(code: Int, trashHolder: TrashHolder?) {
                    Log.i("TrashCleanupViewModel", "onScanError code=$code")
                }

                override fun onScanStarted() {
                    Log.i("TrashCleanupViewModel", "onScanStarted!")
                }

                override fun onRubbishFound(trashEntity: TrashEntity?) {
                    this@StorageCleanMainViewModel.scanProgressData.value?.progress = scanProgressData.value!!.progress + SCAN_PROGRESS_STEP
                    scanProgressData.value?.trashEntity = trashEntity
                    // Clamping keeps 100 reserved for onScanFinished, so observers can treat 100
                    // as completion.
                    if (scanProgressData.value?.progress!! >= 99) {
                        scanProgressData.value?.progress = 99
                    }
                    this@StorageCleanMainViewModel.scanProgressData.postValue(this@StorageCleanMainViewModel.scanProgressData.value)
                }

                override fun onScanCanceled(rubbishHolder: TrashHolder?) {
                    Log.i("TrashCleanupViewModel", "onScanCanceled ")
                }

                // Progress is set to 100 and the entity is cleared before the size is posted. The
                // reported size comes from the holder after whitelist filtering.
                override fun onScanFinished(rubbishHolder: TrashHolder?) {
                    scanProgressData.value?.progress = 100
                    this@StorageCleanMainViewModel.scanProgressData.value?.trashEntity = null
                    this@StorageCleanMainViewModel.scanProgressData.postValue(this@StorageCleanMainViewModel.scanProgressData.value)

                    var filterTrashHolder = ClearDBHelper.filterTrashHolderByWhite(rubbishHolder)
                    scannedTrashSize.postValue(filterTrashHolder?.selectedRubbishFileSize)

                    // Records the finish time in global settings once a fine scan finishes.
                    GlobalSettings.getInstance()
                        .setLastFineTrashScanTimestamps(System.currentTimeMillis())
                    // The unfiltered holder is cached on the IO dispatcher, and nothing is cached
                    // when the scan delivered a null holder.
                    viewModelScope.launch(Dispatchers.IO) {
                        if (rubbishHolder != null) {
                            ClearDBHelper.cacheTrashes(rubbishHolder)
                        }
                    }
                }

            }, null)
        Log.i("TrashCleanupViewModel", "loadRealData result=$ret")
        return ret
    }
}
