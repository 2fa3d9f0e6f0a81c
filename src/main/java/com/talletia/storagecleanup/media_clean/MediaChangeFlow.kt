/*
 * Turns media store changes into a producer flow: it registers a content observer on the
 * repository's uri for mediaType, which passes changes to the listeners on the main looper, and
 * unregisters it when the producer closes.
 */
package com.talletia.storagecleanup.media_clean

import android.os.Handler
import android.os.Looper
import com.talletia.storagecleanup.utils.LogUtil
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<Unit>.mediaChangeFlow(
    listeners: List<MediaDataRepository.ChangeListener>,
    repository: MediaDataRepository,
    mediaType: Int
) {
    val handler = Handler(Looper.getMainLooper())
    val contentObserver = MediaDataRepository.MediaContentChangeObserver(handler, listeners)
    val uri = repository.getMediaUri(mediaType)
    LogUtil.i("MediaDataRepository", "registerContentObserver:uri:${uri}")
    // Passing true also reports changes under descendant uris of this one.
    repository.mContext.contentResolver.registerContentObserver(
        uri,
        true,
        contentObserver
    )

    // Suspends until the flow is cancelled or closed, so the observer stays registered for as long
    // as the flow is collected.
    awaitClose {
        repository.mContext.contentResolver.unregisterContentObserver(contentObserver)
        LogUtil.i("MediaDataRepository", "unregisterContentObserver:uri:${uri}")
    }
}
