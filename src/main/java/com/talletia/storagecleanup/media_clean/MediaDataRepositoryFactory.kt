/*
 * Default factory whose companion builds a new MediaDataRepository with a null argument on each
 * call.
 */
package com.talletia.storagecleanup.media_clean

internal interface MediaDataRepositoryFactory : () -> MediaDataRepository {
    companion object : MediaDataRepositoryFactory {
        override fun invoke(): MediaDataRepository = MediaDataRepository(null)
    }
}
