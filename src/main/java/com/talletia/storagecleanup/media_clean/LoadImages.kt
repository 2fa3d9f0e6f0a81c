/*
 * Loads the photo list from cache key 3 unless forced, otherwise by scanning, then publishes it to
 * _photos and clears scanPhotoJob.
 */
package com.talletia.storagecleanup.media_clean

import android.util.Log
import com.talletia.sdk.cleanup.core.framework.BaseScanTask

internal suspend fun MediaDataRepository.loadImages(forceLoad: Boolean) {
    // cache priority
    val dbData = if (forceLoad) null else getDataFromDb(3)
    var save = dbData == null
    val data = dbData?.let { 1 to it } ?: mediaScan(BaseScanTask.TaskType.PhotoScan)

    Log.d("MediaDataRepository", "loadImages.data.size:${data.second.size}")
    _photos.value = data

    scanPhotoJob = null

    // Only fresh scan results tagged 1 are written back, so a cache hit is never re-saved.
    if (save && data.first == 1) {
        saveMediaCacheData(3, data.second)
    }
}
