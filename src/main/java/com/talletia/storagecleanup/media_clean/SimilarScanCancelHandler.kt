/*
 * Callback that takes an optional Throwable, logs, and calls stopPhotoSimilarCategorise on the
 * SpaceManager; the Throwable itself is not used.
 */
package com.talletia.storagecleanup.media_clean

import android.util.Log
import com.talletia.sdk.cleanup.core.module.spacemanager.SpaceManager

class SimilarScanCancelHandler(private val spaceManager: SpaceManager) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        Log.d("MediaDataRepository", "on similarScan canceled")
        spaceManager.stopPhotoSimilarCategorise()
    }
}
