/*
 * Backs a photo-cleanup screen. It loads image records from MediaDataRepository for the mode in
 * photoCleanType, builds PhotoGroup lists from them (one per calendar day, or one per
 * similar-photo cluster) and publishes them with the load state through LiveData. Selection calls
 * flip flags in place on the shared PhotoGroup and PhotoFile objects, then recompute the selected
 * count and byte total into selectInfo. Deletion passes the selected files to DeleteFileUtil; on
 * success it drops deleted files and emptied groups and sends an analytics event. photoCleanType
 * must be set before loadData, since both loading and the event type read it.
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlin.random.nextInt
import kotlin.random.nextLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoCleanViewModel : ViewModel() {

    /**
     * Starts as LOAD_STATE_LOADING, which is what lets the first loadData call through; the deal
     * methods move it to FINISHED.
     */
    private val _loadState = MutableLiveData<Int>(LOAD_STATE_LOADING)
    private val _groupList = MutableLiveData<List<PhotoGroup>>(emptyList())
    private val _selectInfo = MutableLiveData<SelectedInfo>(SelectedInfo(0, 0))
    private val _keepBestOption = MutableLiveData<Boolean>(true)
    /**
     * Read when loading starts and again when a delete event is sent. A value matching none of the
     * three constants loads nothing and leaves the state at LOADING.
     */
    var photoCleanType: Int = PHOTO_CLEAN_TYPE_ALL

    val loadState: LiveData<Int>
        get() = _loadState

    val groupList: LiveData<List<PhotoGroup>>
        get() = _groupList

    val selectInfo: LiveData<SelectedInfo>
        get() = _selectInfo

    val keepBestOption: LiveData<Boolean>
        get() = _keepBestOption

    fun loadData() {
        // Once any result has set the state to FINISHED, further calls return without reloading.
        if (_loadState.value != LOAD_STATE_LOADING) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            loadDataInternal()
        }
    }

    // Fills the list with randomly generated test groups
    private suspend fun loadDummyData() {
        delay(500)
        val newList = mutableListOf<PhotoGroup>()
        val groupRandGenerator = 1..15
        // Five groups are built, and only the first gets true as the second PhotoGroup argument.
        for (index in 1..5) {
            val groupDate = generateGroupDate()
            val groupTitle = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(groupDate.time)
            val fileGroup =
                PhotoGroup(
                    groupTitle,
                    index == 1,
                    groupDate.timeInMillis
                )
            // The range is inclusive, so each group gets between 1 and 15 files.
            val randCount = Random.nextInt(groupRandGenerator)
            for (index1 in 1..randCount) {
                // Whole mebibytes from 1 to 999; for example, a draw of 3 gives 3 * 1024 * 1024 =
                // 3,145,728 bytes.
                val fileSize = Random.nextLong(
                    1L..999L
                ) * 1024L * 1024L
                val filePath = "file path:$index1"
                val fileName = "test file:$index1"
                val fileSizeString = FormatUtil.formatDiskSpace(fileSize)
                val fileDate = generateFileDate(groupDate)
                val fileModel =
                    PhotoFile(
                        fileName,
                        filePath,
                        fileSize,
                        fileSizeString,
                        fileDate.timeInMillis
                    )
                fileGroup.addChild(fileModel)
            }
            newList.add(fileGroup)
        }
        _groupList.postValue(newList)
        _loadState.postValue(LOAD_STATE_FINISHED)
    }

    private suspend fun loadDataInternal() {
        when (photoCleanType) {
            PHOTO_CLEAN_TYPE_ALL -> {
                MediaDataRepository.sInstance.loadImages()
                // collectLatest keeps this coroutine suspended while the flow emits, and each
                // emission rebuilds the whole group list.
                MediaDataRepository.sInstance.photos.collectLatest {
                    dealAllOrScreenshotData(it)
                }
            }
            PHOTO_CLEAN_TYPE_SCREENSHOT -> {
                MediaDataRepository.sInstance.loadScreenshot()
                MediaDataRepository.sInstance.screenshots.collectLatest {
                    dealAllOrScreenshotData(it)
                }
            }
            PHOTO_CLEAN_TYPE_SIMILAR -> {
                MediaDataRepository.sInstance.loadSimilarPhoto()
                MediaDataRepository.sInstance.similarPhotos.collectLatest {
                    dealSimilarData(it)
                }
            }
        }
        // Reached only after the collected flow completes.
        LogUtil.d(TAG, "loadDataInternal end")
    }

    /**
     * Each inner list of the result becomes one group, in the order given. The Int half of the
     * pair is not used here.
     */
    private fun dealSimilarData(result: Pair<Int, List<List<FileMedia>>>) {
        _loadState.postValue(LOAD_STATE_FINISHED)
        val loadedGroupList = mutableListOf<PhotoGroup>()
        result.second.forEachIndexed { index, element ->
            val groupDateSet = HashSet<String>()
            val dateExp = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val photoFiles = mutableListOf<PhotoFile>()
            for (fileMedia in element) {
                // The set gathers the distinct yyyy-MM-dd days inside one cluster, and those days
                // form the title.
                groupDateSet.add(dateExp.format(Date(fileMedia.date)))
                val media =
                    PhotoFile(
                        fileMedia.fileName,
                        fileMedia.path,
                        fileMedia.size,
                        FormatUtil.formatDiskSpace(fileMedia.size),
                        fileMedia.date,
                        Uri.parse(fileMedia.uri)
                    )
                photoFiles.add(media)
            }
            // One day is used as is. Two days are joined with a connector word. Three or more show
            // one day plus a fixed suffix, and which day comes first follows the HashSet's
            // iteration order.
            val groupTitle = when (groupDateSet.size) {
                1 -> {
                    groupDateSet.first()
                }
                2 -> {
                    "${groupDateSet.first()}和${groupDateSet.elementAt(1)}"
                }
                else -> {
                    "${groupDateSet.first()}和更多日期"
                }
            }
            // The group date is the first file's date. Only the first cluster gets true as the
            // second constructor argument.
            val group = PhotoGroup(groupTitle, index == 0, photoFiles.first().date)
            group.fileChildren.addAll(photoFiles)
            loadedGroupList.add(group)
        }
        _loadState.postValue(LOAD_STATE_FINISHED)
        _groupList.postValue(loadedGroupList)
    }

    /**
     * Buckets files by the local midnight of their date. For example, files at 2021-03-05 09:10
     * and 22:40 both map to the same midnight and land in one group titled "2021-03-05".
     */
    private fun dealAllOrScreenshotData(result: Pair<Int, List<FileMedia>>) {
        val dateExp = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val loadedGroupList = mutableListOf<PhotoGroup>()
        result.second.forEach { fileMedia ->
            val calendar = Calendar.getInstance().apply {
                timeInMillis = fileMedia.date
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val groupTitle = dateExp.format(calendar.time)
            // Linear search over the groups built so far, so groups keep the order in which their
            // day first appears in the input.
            val targetGroup = loadedGroupList.find { group ->
                (group.groupDate == calendar.timeInMillis)
            } ?: PhotoGroup(groupTitle, false, calendar.timeInMillis).also {
                loadedGroupList.add(it)
            }
            val media = PhotoFile(
                fileMedia.fileName,
                fileMedia.path,
                fileMedia.size,
                FormatUtil.formatDiskSpace(fileMedia.size),
                fileMedia.date,
                Uri.parse(fileMedia.uri)
            )
            targetGroup.addChild(media)
        }
        _loadState.postValue(LOAD_STATE_FINISHED)
        _groupList.postValue(loadedGroupList)
    }

    /**
     * Counts selected files across all groups and sums their rawSize. For example, selected files
     * of 3 MB and 2 MB give SelectedInfo(5 MB in bytes, 2).
     */
    private fun calculateSelectedInfo(curList: List<PhotoGroup>) {
        val flat = mutableListOf<PhotoFile>()
        curList.forEach {
            flat.addAll(it.fileChildren)
        }
        var count = 0
        var selectedSize = 0L
        flat.forEach {
            if (it.isSelected) {
                count++
                selectedSize += it.rawSize
            }
        }
        // postValue lets this run from the IO coroutine in deleteSelectedFile as well as from
        // UI-thread callers.
        _selectInfo.postValue(SelectedInfo(selectedSize, count))
    }

    fun deleteSelectedFile(
        activity: ComponentActivity,
        deleteLaunchHolder: DeleteFileUtil.DeleteLaunchHolder,
        onDeleteFailed: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Snapshot of the selected files, taken before the groups are filtered, so the
            // analytics event describes what was deleted.
            val currentSelected =
                _groupList.value?.map { photoGroup ->
                    photoGroup.fileChildren.filter { it.isSelected }
                }?.flatten() ?: emptyList()
            val uriList = currentSelected.map { Pair(it.path, it.uri) }
            if (DeleteFileUtil.deleteMediaFile(activity.applicationContext, uriList)) {
                val updateList = mutableListOf<PhotoGroup>()
                _groupList.value?.forEach {
                    // Replaces each group's children in place with the unselected files. Groups
                    // left empty are not carried into updateList.
                    it.fileChildren = it.fileChildren.filter { photoFile ->
                        !photoFile.isSelected
                    }.toMutableList()
                    if (it.fileChildren.isNotEmpty()) {
                        updateList.add(it)
                    }
                }
                _groupList.postValue(updateList)
                // Every remaining file is unselected at this point, so this posts a count of 0 and
                // a size of 0.
                calculateSelectedInfo(updateList)
                sendDeleteEventToFirebase(currentSelected)
            } else {
                // The failure callback is switched to the main thread because it may touch UI.
                withContext(Dispatchers.Main) {
                    onDeleteFailed.invoke()
                }
            }
        }
    }

    /**
     * Returns without sending when nothing was deleted or when photoCleanType maps to no event
     * type.
     */
    private fun sendDeleteEventToFirebase(currentSelected: List<PhotoFile>) {
        if (currentSelected.isEmpty()) {
            return
        }
        val totalSize = currentSelected.sumOf { it.rawSize }
        val type = when (photoCleanType) {
            PHOTO_CLEAN_TYPE_ALL -> {
                "all_photo"
            }
            PHOTO_CLEAN_TYPE_SCREENSHOT -> {
                "screenshot"
            }
            PHOTO_CLEAN_TYPE_SIMILAR -> {
                "similar"
            }
            else -> {
                ""
            }
        }
        if (type.isEmpty()) {
            return
        }
        // The byte total is divided by 1000. For example, 5,000,000 bytes are reported as 5000.
        val clean = UserEvent.CleanupOfImage(totalSize / 1000L, type)
        // A failure while sending is caught and printed, so it cannot abort the delete coroutine
        // after the list has been updated.
        try {
            EventDebugManager.sendEvent(clean)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun selectGroup(
        info: PhotoGroup,
        checked: Boolean
    ) {
        Log.d(TAG, "selectGroup:${info.title},checked:$checked")
        info.selected = checked
        info.fileChildren.forEach { it.isSelected = checked }
        // Group and child flags are changed on the shared objects; only the totals are re-posted,
        // not the list.
        calculateSelectedInfo(_groupList.value!!)
    }

    fun selectAll(selected: Boolean) {
        val newList = mutableListOf<PhotoGroup>()
        _groupList.value?.forEach {
            it.fileChildren.forEach { media-> media.isSelected = selected }
            it.selected = selected
        }
        // Posts a new list object holding the same, already-mutated groups.
        newList.addAll(_groupList.value!!)
        _groupList.postValue(newList)
        calculateSelectedInfo(newList)
    }

    /**
     * Sets only the file's own flag and recomputes the totals from the whole current list.
     */
    fun selectFileChild(group: PhotoGroup, file: PhotoFile, checked: Boolean) {
        file.isSelected = checked
        calculateSelectedInfo(_groupList.value!!)
    }

    private fun generateGroupDate(): Calendar {
        // Both ends of the range are included, and the month is zero-based to match Calendar.
        val year = Random.nextInt(2018..2021)
        val monthOfYear = Random.nextInt(0..11)
        // Days are capped at 27 so the date is valid in every month, February included.
        val dayOfMonth = Random.nextInt(1..27)
        return Calendar.getInstance().apply {
            set(
                year,
                monthOfYear,
                dayOfMonth
            )
        }
    }

    private fun generateFileDate(groupDate: Calendar): Calendar {
        val hour = Random.nextInt(0..23)
        val minute = Random.nextInt(0..59)
        // The time of day comes from the random hour and minute; the seconds keep the value from
        // Calendar.getInstance().
        return Calendar.getInstance().apply {
            set(
                groupDate.get(Calendar.YEAR),
                groupDate.get(Calendar.MONTH),
                groupDate.get(Calendar.DATE),
                hour,
                minute
            )
        }
    }

    companion object {
        const val TAG = "PhotoCleanViewModel"
        const val USE_DUMMY_DATA = false
        const val ENABLE_KEEP_BEST = false
    }
}
