/*
 * Completion handler that logs and stops the SpaceManager media scan for its task type; it ignores
 * the Throwable, so it acts the same whether or not one is passed.
 */
package com.talletia.storagecleanup.media_clean

import android.util.Log
import com.talletia.sdk.cleanup.core.framework.BaseScanTask
import com.talletia.sdk.cleanup.core.module.spacemanager.SpaceManager

internal class StopMediaScanOnCancel(
    private val taskType: BaseScanTask.TaskType,
    private val spaceManager: SpaceManager
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        Log.d("MediaDataRepository", "on mediaScan canceled:taskType:$taskType")
        spaceManager.stopMediaScan(taskType)
    }
}
