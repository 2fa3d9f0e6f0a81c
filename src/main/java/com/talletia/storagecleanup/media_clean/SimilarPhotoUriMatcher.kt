/*
 * Predicate that is true only when a media file's parsed uri equals the given uri; a null uri
 * gives false.
 */
package com.talletia.storagecleanup.media_clean

import android.net.Uri
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia

class SimilarPhotoUriMatcher(private val uri: Uri) : (FileMedia) -> Boolean {
    override fun invoke(it: FileMedia): Boolean {
        return it.uri != null && Uri.parse(it.uri) == uri
    }
}
