/*
 * Works like MediaScanListener, but for similar-photo scans, whose result is a list of groups with
 * each group a list of files. onFinish and onCancelFinished resume the continuation, and the other
 * callbacks only log or do nothing.
 */
package com.talletia.storagecleanup.media_clean

import android.util.Log
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia
import com.talletia.sdk.cleanup.core.module.spacemanager.ISpaceScanListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SimilarScanListener(private val continuation: CancellableContinuation<Pair<Int, List<List<FileMedia>>>>) :
    ISpaceScanListener {
    override fun onFound(userData: Any?) {}
    override fun onStart() {
        Log.d("MediaDataRepository", "similarScan:onStart")
    }

    override fun onFinish(code: Int, userData: Any) {
        // Code 0 gives the finished state and any other code the failed state; the groups are kept
        // either way.
        val ret = if (code == 0) {
            LOAD_STATE_FINISHED to (userData as List<List<FileMedia>>)
        } else {
            LOAD_STATE_FAILED to (userData as List<List<FileMedia>>)
        }
        Log.d("MediaDataRepository", "similarScan:onFinish:code:$code")
        continuation.resume(ret)
    }

    override fun onCancelFinished() {
        Log.d("MediaDataRepository", "similarScan onCancelFinished")
        // On cancel, the continuation resumes with the failed state and no groups.
        continuation.resume(LOAD_STATE_FAILED to listOf<List<FileMedia>>())
    }

    override fun onProgressChanged(progress: Int) {
        Log.d("MediaDataRepository", "similarScan onProgressChanged:progress:$progress")
    }
}
