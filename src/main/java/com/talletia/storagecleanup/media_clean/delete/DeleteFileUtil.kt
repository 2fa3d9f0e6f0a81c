/*
 * Deletes media items and reports whether all of them went. From Android 11 it launches a
 * MediaStore delete or trash request and suspends until the user answers. Earlier versions delete
 * rows directly through the content resolver. The result is read from the holder's callback, so
 * the holder's launcher must deliver to that callback and be assigned before a call.
 */
package com.talletia.storagecleanup.media_clean.delete

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object DeleteFileUtil {

    private const val TAG = "DeleteFileUtil"

    private suspend fun trashFilesByMediaStore(
        holder: DeleteLaunchHolder,
        activity: ComponentActivity,
        uri: List<Uri>,
        isDelete: Boolean = true,
    ): Boolean = suspendCancellableCoroutine { continuation ->
        if (uri.isEmpty()) {
            // An empty list resolves to false at once, and no request is shown.
            continuation.resume(false)
            return@suspendCancellableCoroutine
        }
        // Replacing cb ties the next result sent to the shared callback to this coroutine. Only
        // RESULT_OK counts as success.
        holder.callback.cb = {
            continuation.resume(it.resultCode == Activity.RESULT_OK)
        }
        val pendingIntent = if (isDelete) {
            MediaStore.createDeleteRequest(activity.contentResolver, uri)
        } else {
            // Passing true moves the items to trash instead of deleting them for good.
            MediaStore.createTrashRequest(activity.contentResolver, uri, true)
        }
        val request = IntentSenderRequest.Builder(pendingIntent)
            .build()
        holder.launcher?.launch(request)
    }


    suspend fun deleteFilesByMediaStore(
        holder: DeleteLaunchHolder,
        activity: ComponentActivity,
        uri: List<Uri>,
        isDelete: Boolean = true,
    ): Boolean {

        // Below Android 11, isDelete is ignored and rows are removed without a confirmation
        // prompt.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            trashFilesByMediaStore(holder, activity, uri, isDelete)
        } else {
            deleteMediaFile(activity, uri)
        }
    }

    /**
     * 在执行原文件删除后，手动更新MediaStore。
     */
    fun deleteMediaFile(context: Context, list: List<Pair<String, Uri?>>): Boolean {
        // This stays false if an exception is thrown, even when some entries were already deleted.
        var deleteResult = false
        try {
            val contentResolver = context.contentResolver
            var allDeleted = true
            list.forEach {
                // The file is deleted first, and its row only after that succeeds. A null Uri
                // counts as success, and any failure makes the result false while later entries
                // are still tried.
                val deleteFile  = File(it.first).delete()
                val deleteMediaStore = if(deleteFile &&it.second != null)  contentResolver.delete(it.second!!, null, null) > 0 else true
                allDeleted = allDeleted and deleteFile and deleteMediaStore
            }
            deleteResult = allDeleted
        } catch (e: Exception) {
            Log.e(TAG, "deleteMediaFile failed", e)
        }
        return deleteResult
    }

    private fun deleteMediaFile(activity: Activity, uri: List<Uri>): Boolean {
        if (uri.isNullOrEmpty()) return false
        val contentResolver = activity.application.contentResolver
        var allDeleted = true
        uri.forEach {
            // Infix and evaluates both sides, so every Uri is deleted even after a failure. An
            // item counts only if at least one row was removed.
            allDeleted = allDeleted and (contentResolver.delete(it, null, null) > 0)
        }
        return allDeleted
    }

    class DeleteMediaFileResultCallback : ActivityResultCallback<ActivityResult> {

        /**
         * This is mutable so that one callback, registered once, can forward to whichever request
         * is pending.
         */
        var cb: (ActivityResult) -> Unit = {}

        override fun onActivityResult(result: ActivityResult) {
            cb(result)
        }
    }


    class DeleteLaunchHolder(val callback: DeleteMediaFileResultCallback) {
        var launcher: ActivityResultLauncher<IntentSenderRequest>? = null
    }
}
