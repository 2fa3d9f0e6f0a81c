/*
 * Holds the version and generation pair that getCurrentMediaDataVersion builds and
 * checkMediaStoreUpdate compares.
 */
package com.talletia.storagecleanup.media_clean

const val KEY_MEDIA_PROVIDER_DATA_VERSION = "media_provider_data_version_"

data class MediaProviderDataVersion(
    val version: String,
    val generation: Long
)
