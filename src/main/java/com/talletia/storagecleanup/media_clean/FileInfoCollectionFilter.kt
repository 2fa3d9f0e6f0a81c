/*
 * Predicate keeping media items whose parsed uri string equals any uri in the given collection.
 */
package com.talletia.storagecleanup.media_clean

import android.net.Uri
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia

internal class FileInfoCollectionFilter(private val uris: Collection<Uri>) : (FileMedia) -> Boolean {
    override fun invoke(it: FileMedia): Boolean = uris.contains(Uri.parse(it.uri))
}
