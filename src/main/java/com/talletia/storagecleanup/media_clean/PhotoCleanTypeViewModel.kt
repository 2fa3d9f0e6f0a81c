/*
 * Exposes photo, screenshot and similar-photo totals as LiveData. Each repository flow is mapped
 * to a pair of item count and summed byte size, and loadData asks the repository to fill those
 * flows.
 */
package com.talletia.storagecleanup.media_clean

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData

import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia

import kotlinx.coroutines.flow.map

class PhotoCleanTypeViewModel : ViewModel() {

    /**
     * The count comes from the flow's current value when the mapping runs, while the size is
     * summed from the emitted list.
     */
    val allPhotoDiskSpace: LiveData<Pair<Int, Long>> =
        MediaDataRepository.sInstance.photos.map { Pair(MediaDataRepository.sInstance.photos.value.first, getSize(it.second)) }.asLiveData()

    val screenshotDiskSpace: LiveData<Pair<Int, Long>> =
        MediaDataRepository.sInstance.screenshots.map { Pair(MediaDataRepository.sInstance.screenshots.value.first, getSize(it.second)) }
            .asLiveData()

    val similarPhotoDiskSpace: LiveData<Pair<Int, Long>> = MediaDataRepository.sInstance.similarPhotos.map {

        // Similar photos arrive as a list of groups, so sizes are summed within each group and
        // then across groups: groups [2, 3] and [5] give 10.
        Pair(MediaDataRepository.sInstance.similarPhotos.value.first, it.second.sumOf { group -> group.sumOf { it.size } })
    }.asLiveData()

    fun loadData() {
        with(MediaDataRepository.sInstance) {
            loadImages()
            loadScreenshot()
            loadSimilarPhoto()
        }
    }

    /**
     * Returns 0 for an empty list.
     */
    private fun getSize(list: List<FileMedia>): Long {
        var size = 0L
        list.forEach {
            size+=it.size
        }
        return size
    }
    companion object {
        const val TAG = "PhotoCleanTypeViewModel"
    }
}
