/*
 * Turns a photo load result into similar-photo data: for tag 1 it runs similarScan, saves the
 * result, then publishes it; any other tag publishes 2 with an empty list.
 */
package com.talletia.storagecleanup.media_clean

import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia

internal suspend fun MediaDataRepository.handleSimilarPhotoResult(pair: Pair<Int, List<FileMedia>>) {
    when (pair.first) {
        1 -> {
            val result = similarScan(pair.second)
            saveSimilarData(result.second)
            _similarPhotos.value = result
        }
        else -> {
            _similarPhotos.value = 2 to listOf()
        }
    }
}
