/*
 * Predicate matching photo items whose parsed uri equals the given uri; null matches nothing.
 */
package com.talletia.storagecleanup.media_clean

import android.net.Uri
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia

internal class PhotoInfoUriFilter(private val uri: Uri?) : (FileMedia) -> Boolean {
    override fun invoke(it: FileMedia): Boolean = uri != null && uri == Uri.parse(it.uri)
}
