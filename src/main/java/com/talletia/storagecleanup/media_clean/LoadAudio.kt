/*
 * Loads the audio list from cache key 2 unless forced, otherwise by scanning, then publishes it to
 * _audios and clears scanAudioJob.
 */
package com.talletia.storagecleanup.media_clean

import android.util.Log
import com.talletia.sdk.cleanup.core.framework.BaseScanTask

internal suspend fun MediaDataRepository.loadAudio(forceLoad: Boolean) {
    // cache priority
    val dbData = if (forceLoad) null else getDataFromDb(2)
    var save = dbData == null
    val data = dbData?.let { 1 to it } ?: mediaScan(BaseScanTask.TaskType.AudioScan)

    Log.d("MediaDataRepository", "loadAudio.data.size:${data.second.size}")
    _audios.value = data

    scanAudioJob = null

    // Only fresh scan results tagged 1 are written back, so a cache hit is never re-saved.
    if (save && data.first == 1) {
        saveMediaCacheData(2, data.second)
    }
}
