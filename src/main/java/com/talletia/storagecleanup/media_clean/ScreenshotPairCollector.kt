/*
 * Rewrites each scan result before forwarding it downstream.
 */
package com.talletia.storagecleanup.media_clean

import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia
import kotlinx.coroutines.flow.FlowCollector

class ScreenshotPairCollector(private val collector: FlowCollector<Pair<Int, List<FileMedia>>>) :
    FlowCollector<Pair<Int, List<FileMedia>>> {
    override suspend fun emit(value: Pair<Int, List<FileMedia>>) {
        // A finished result keeps only files whose path contains "Pictures/Screenshots/". Any
        // other state becomes failed with an empty list, so the files from a failed scan are
        // dropped.
        val item = if (value.first == LOAD_STATE_FINISHED) {
            LOAD_STATE_FINISHED to value.second.filter { it.path.contains("Pictures/Screenshots/") }
        } else {
            LOAD_STATE_FAILED to listOf<FileMedia>()
        }
        this.collector.emit(item)
    }
}
