/*
 * Predicate that is true when a media file's parsed uri is in the given collection; a file with a
 * null uri never matches.
 */
package com.talletia.storagecleanup.media_clean

import android.net.Uri
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia

class SimilarPhotoUriFilter(private val uris: Collection<Uri>) : (FileMedia) -> Boolean {
    override fun invoke(it: FileMedia): Boolean {
        return it.uri != null && uris.contains(Uri.parse(it.uri))
    }
}
