/*
 * Wraps an upstream flow of scan results so that every emitted pair passes through
 * ScreenshotPairCollector before it reaches the downstream collector. Collecting this flow
 * collects the upstream once.
 */
package com.talletia.storagecleanup.media_clean

import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScreenshotFilterFlow(
    private val upstream: Flow<Pair<Int, List<FileMedia>>>
) : Flow<Pair<Int, List<FileMedia>>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, List<FileMedia>>>) {
        this@ScreenshotFilterFlow.upstream.collect(ScreenshotPairCollector(collector))
    }
}
