/*
 * Turns a callback-driven media scan into a coroutine result: the scanner reports through
 * ISpaceScanListener, and onFinish or onCancelFinished resumes the continuation with a pair of
 * load state and files. Only those two callbacks resume it; onStart and onProgressChanged just
 * log, and onFound does nothing.
 */
package com.talletia.storagecleanup.media_clean

import android.util.Log
import com.talletia.sdk.cleanup.core.framework.BaseScanTask
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia
import com.talletia.sdk.cleanup.core.module.spacemanager.ISpaceScanListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class MediaScanListener(
    private val taskType: BaseScanTask.TaskType,
    private val continuation: CancellableContinuation<Pair<Int, List<FileMedia>>>
) :
    ISpaceScanListener {
    override fun onFound(userData: Any?) {}
    override fun onStart() {
        Log.d("MediaDataRepository", "mediaScan:$taskType onStart")
    }

    override fun onFinish(code: Int, userData: Any) {
        // A code of 0 gives LOAD_STATE_FINISHED and any other code gives LOAD_STATE_FAILED; the
        // scanner's list is passed on in both cases.
        val ret = if (code == 0) {
            LOAD_STATE_FINISHED to (userData as List<FileMedia>)
        } else {
            LOAD_STATE_FAILED to (userData as List<FileMedia>)
        }
        Log.d("MediaDataRepository", "mediaScan:$taskType, code:$code")
        continuation.resume(ret)
    }

    override fun onCancelFinished() {
        Log.d("MediaDataRepository", "mediaScan onCancelFinished")
        // On cancel, the result is the failed state with an empty list.
        val ret = LOAD_STATE_FAILED to listOf<FileMedia>()
        continuation.resume(ret)

    }

    override fun onProgressChanged(progress: Int) {
        Log.d("MediaDataRepository", "mediaScan onProgressChanged:progress:$progress")
    }

}
