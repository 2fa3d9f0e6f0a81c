/*
 * Waits 200 ms, then calls loadSimilarPhoto(true) on the repository.
 */
package com.talletia.storagecleanup.media_clean

import kotlinx.coroutines.delay

internal suspend fun MediaDataRepository.delayRefresh() {
    delay(200)
    loadSimilarPhoto(true)
}
