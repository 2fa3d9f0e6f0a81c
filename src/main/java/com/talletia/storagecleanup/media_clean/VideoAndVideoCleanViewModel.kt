/*
 * Holds the list of video or audio files shown on a cleanup screen, along with the count and total
 * size of the selected ones, and deletes whatever is selected. loadData collects a StateFlow from
 * MediaDataRepository and merges each emission into the current list by uri. The first value of
 * each emitted pair is published as the load state. selectItem adjusts the selection totals step
 * by step, while selectAll and deletion recompute them from the whole list. isVideoClean must be
 * set before loadData, because it picks the data source, the item type and the analytics event.
 */
package com.talletia.storagecleanup.media_clean

import android.net.Uri
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia
import com.talletia.storagecleanup.firebase.EventDebugManager
import com.talletia.storagecleanup.firebase.UserEvent
import com.talletia.storagecleanup.media_clean.delete.DeleteFileUtil
import com.talletia.storagecleanup.utils.FormatUtil
import com.talletia.storagecleanup.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random
import kotlin.random.nextLong

class VideoAndVideoCleanViewModel : ViewModel() {
    companion object {
        const val TAG = "VideoAndVideoCleanViewModel"
        const val USE_DUMMY_DATA = false
    }

    private val _fileList = MutableLiveData<List<FileInfoData>>(emptyList())
    val fileList: LiveData<List<FileInfoData>>
        get() = _fileList
    /**
     * Starts at LOAD_STATE_LOADING, and loadData only begins collecting while it still holds that
     * value, so calls made after the source reports another state do nothing.
     */
    private val _loadState = MutableLiveData(LOAD_STATE_LOADING)
    val loadState: LiveData<Int>
        get() = _loadState
    private val _selectInfo = MutableLiveData(SelectedInfo(0, 0))
    val selectInfo: LiveData<SelectedInfo>
        get() = _selectInfo


    /**
     * Read both when loading and when deleting, so changing it in between mixes the video source
     * with audio events, or the reverse.
     */
    var isVideoClean = true

    fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            if (_loadState.value == LOAD_STATE_LOADING) loadDataInternal()
        }
    }

    private suspend fun loadDataInternal() {
        val dataSource: StateFlow<Pair<Int, List<FileMedia>>>
        val type = if (isVideoClean) {
            MediaDataRepository.sInstance.loadVideo()
            dataSource = MediaDataRepository.sInstance.videos
            MEDIA_TYPE_VIDEO
        } else {
            MediaDataRepository.sInstance.loadAudio()
            dataSource = MediaDataRepository.sInstance.audios
            MEDIA_TYPE_AUDIO
        }
        // Merge example: if the current uris are {a, b} and an emission has {b, c}, then a is
        // removed, b is kept as the same object with its selected flag, and c is appended. Because
        // isChanged is true, the new list is posted.
        dataSource.collectLatest {
            val arr = it.second
            // Holds the uris that remain after removal, so items already shown are not added
            // again.
            val cchSet: MutableSet<String> = mutableSetOf()
            val newUrlSet = HashSet(arr.map { it.uri })
            var isChanged = false
            val curList = _fileList.value?.toMutableList() ?: mutableListOf()
            // Drop entries whose uri is no longer reported by the source
            if (curList.removeIf { data -> data.uri?.let { !newUrlSet.contains(it.toString()) } ?: false }) isChanged = true
            curList.forEach { data ->
                data.uri?.let { cchSet.add(it.toString()) }
            }
            arr.forEach { item ->
                if (!cchSet.contains(item.uri)) {
                    curList.add(
                        FileInfoData(
                            item.path,
                            Uri.parse(item.uri),
                            type,
                            item.fileName,
                            item.size,
                            FormatUtil.formatDiskSpace(item.size)
                        )
                    )
                    isChanged = true
                }
            }
            if (isChanged) {
                Log.d(TAG, "data changed")
                _fileList.postValue(curList)
            }
            // The first value of the pair is the load state, and it is posted only when it differs
            // from the current value.
            if (_loadState.value == null || _loadState.value != it.first) {
                _loadState.postValue(it.first)
            }
        }
        LogUtil.d(TAG, "loadDataInternal end")
    }

    /**
     * Rebuilds the totals from every selected item instead of adjusting them step by step. It uses
     * postValue, so observers see the result asynchronously.
     */
    private fun calculateSelectedInfo(curList: List<FileInfoData>) {
        var count = 0
        var size: Long = 0
        curList.forEach {
            if (it.selected) {
                count++
                size += it.rawSize
            }
        }
        _selectInfo.postValue(SelectedInfo(size, count))
    }

    fun deleteSelectedFile(activity: ComponentActivity, deleteLaunchHolder: DeleteFileUtil.DeleteLaunchHolder, onDeleteFailed: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Works on a snapshot of the list taken when the coroutine starts, so the items
            // deleted are the ones selected at that moment.
            val curList = mutableListOf<FileInfoData>()
            curList.addAll(_fileList.value ?: mutableListOf<FileInfoData>())
            val delList = mutableListOf<FileInfoData>()
            curList.forEach { if (it.selected) {
                    delList.add(it)
                }
            }

            val pathList = delList.map {
                return@map Pair(it.filePath, it.uri)
            }
            // A false result runs onDeleteFailed on the main thread and sends no event.
            val result = DeleteFileUtil.deleteMediaFile(activity.applicationContext, pathList)
            if (!result) {
                withContext(Dispatchers.Main) { onDeleteFailed() }
            } else {
                sendDeleteEventToFirebase(delList)
            }
            // On failure the list is set unchanged, but selection is still recomputed from it.
            withContext(Dispatchers.Main) {
                // Re-reads the list on the main thread because the collector may have posted a new
                // one during deletion. removeAll matches items by equality, not by position.
                val latestList = _fileList.value?.toMutableList() ?: mutableListOf()
                if (result) latestList.removeAll(delList)
                _fileList.value = latestList
                calculateSelectedInfo(latestList)
            }
        }
    }

    private fun sendDeleteEventToFirebase(delList: List<FileInfoData>) {
        if (delList.isEmpty()) return
        var size: Long = 0
        delList.forEach { size += it.rawSize }
        val event: UserEvent = if (isVideoClean) {
            // The byte total is divided by 1000 using integer division, so 2,500,500 bytes is
            // reported as 2500.
            UserEvent.CleanupOfVideo(size / 1000)
        } else {
            UserEvent.CleanupOfAudio(size / 1000)
        }
        // Any exception from sending the event is caught, so the list update that follows still
        // runs.
        try {
            EventDebugManager.sendEvent(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates info in place and shifts the running totals. For example, with a count of 2 and a
     * size of 300, unchecking an item of size 100 gives a count of 1 and a size of 200. It uses
     * the value setter, so it must run on the main thread.
     */
    fun selectItem(info: FileInfoData, checked: Boolean) {
        info.selected = checked
        val selectInfo = _selectInfo.value!!
        var count = selectInfo.count
        var size = selectInfo.size
        if (info.selected) {
            count++
            size += info.rawSize
        } else {
            count--
            size -= info.rawSize
        }
        _selectInfo.value = SelectedInfo(size, count)
    }

    /**
     * Replaces every item with a copy carrying the new flag, so observers receive a new list of
     * new objects. The totals are then recomputed from that list.
     */
    fun selectAll(selected: Boolean) {
        val curList = mutableListOf<FileInfoData>()
        _fileList.value?.forEach {
            curList.add(it.copy(selected = selected))
        }
        _fileList.value = curList
        calculateSelectedInfo(curList)
    }

    private suspend fun loadDummyData() {
        delay(500)
        val type = if (isVideoClean) {
            MEDIA_TYPE_VIDEO
        } else {
            MEDIA_TYPE_AUDIO
        }
        val dataList = mutableListOf<FileInfoData>()
        for (index in 1..20) {
            // Sizes are a random whole number of MiB from 1 to 999, so a draw of 5 gives 5,242,880
            // bytes. Each dummy item has a null uri.
            val testSize = Random.nextLong(1L..999L) * 1024 * 1024
            val path = "test file:${index}"
            val title = "title:${index}"
            dataList.add(FileInfoData(path, null, type, title, testSize, FormatUtil.formatDiskSpace(testSize)))
        }
        _fileList.postValue(dataList)
    }

}
