/*
 * Loads the video list from cache key 1 unless forced, otherwise by scanning, then publishes it to
 * _videos and clears scanVideoJob.
 */
package com.talletia.storagecleanup.media_clean

import android.util.Log
import com.talletia.sdk.cleanup.core.framework.BaseScanTask

internal suspend fun MediaDataRepository.loadVideo(forceLoad: Boolean) {
    // cache priority
    val dbData = if (forceLoad) null else getDataFromDb(1)
    var save = dbData == null
    val data = dbData?.let { 1 to it } ?: mediaScan(BaseScanTask.TaskType.VideoScan)

    Log.d("MediaDataRepository", "loadVideo.data.size:${data.second.size}")
    _videos.value = data

    scanVideoJob = null

    // Only fresh scan results tagged 1 are written back, so a cache hit is never re-saved.
    if (save && data.first == 1) {
        saveMediaCacheData(1, data.second)
    }
}
