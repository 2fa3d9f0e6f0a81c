/*
 * Shared codes for media type, photo clean mode and load state. Groups reuse numbers, so photo and
 * all-photos both equal 3.
 */
package com.talletia.storagecleanup.media_clean

const val MEDIA_TYPE_VIDEO = 1
const val MEDIA_TYPE_AUDIO = 2
const val MEDIA_TYPE_PHOTO = 3
const val PHOTO_CLEAN_TYPE_ALL = 3
const val PHOTO_CLEAN_TYPE_SCREENSHOT = 4
const val PHOTO_CLEAN_TYPE_SIMILAR = 5
const val LOAD_STATE_LOADING = 0
const val LOAD_STATE_FINISHED = 1
const val LOAD_STATE_FAILED = 2
const val LOAD_STATE_CANCELED = 3
